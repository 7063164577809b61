package scan;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds pictures stored more than once: the same content under different paths. Pictures are
 * grouped by file size first, and only files that share a size are read and compared by a
 * digest of their bytes, so a picture of a unique size is never read. The result is a List of
 * groups (each a List of ImageEntity with more than one file); the found count is the number of
 * files in those groups.
 */
public class DuplicateScanTask extends ScanTask {

    @Override
    protected Object scan(List entities, ScanListener listener) {
        Map<Long, List<ImageEntity>> bySize = new LinkedHashMap<>();
        for (Object o : entities) {
            ImageEntity entity = (ImageEntity) o;
            File file = new File(entity.getPath());
            if (entity.isImage() && file.isFile()) {
                Long size = file.length();
                List<ImageEntity> sameSize = bySize.get(size);
                if (sameSize == null) {
                    bySize.put(size, sameSize = new ArrayList<>());
                }
                sameSize.add(entity);
            }
        }
        List<List<ImageEntity>> groups = new ArrayList<>();
        int max = entities.size();
        // Items that are not pictures or have no file count as done at once.
        int progress = max - countOf(bySize);
        int found = 0;
        listener.onProgress(max, progress);
        for (List<ImageEntity> sameSize : bySize.values()) {
            Map<String, List<ImageEntity>> byContent = new LinkedHashMap<>();
            for (ImageEntity entity : sameSize) {
                if (isCancelled()) {
                    return groups;
                }
                // A lone file of its size needs no reading.
                String key = sameSize.size() == 1 ? "" : digest(new File(entity.getPath()));
                if (key != null) {
                    List<ImageEntity> same = byContent.get(key);
                    if (same == null) {
                        byContent.put(key, same = new ArrayList<>());
                    }
                    same.add(entity);
                }
                listener.onProgress(max, ++progress);
            }
            for (List<ImageEntity> same : byContent.values()) {
                if (same.size() > 1) {
                    groups.add(same);
                    found += same.size();
                    listener.onFound(found);
                }
            }
        }
        return groups;
    }

    private static int countOf(Map<Long, List<ImageEntity>> bySize) {
        int count = 0;
        for (List<ImageEntity> list : bySize.values()) {
            count += list.size();
        }
        return count;
    }

    /** Hex digest of the file's bytes; null when it cannot be read. */
    private static String digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
