package app.scanner;

import android.content.Context;
import android.provider.MediaStore;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.AppDirs;
import app.util.FileNameUtil;

/**
 * Looks in the vault's hidden folder for the pictures and videos stored there. The vault page
 * drops the ones it already holds; what remains (files left by an earlier install, say) is
 * offered in its banner, whose button takes them in through ImageDataManager.processImages.
 */
public class MediaScanner {
    /**
     * The vault's folder under the app's root: the one ImageDataManager moves private items
     * into. The name must stay the same as there.
     */
    private static final String VAULT_DIR = ".private";

    /** The context is the calling screen's; the scan reads only the shared storage. */
    public MediaScanner(Context context) {
    }

    /**
     * Runs on a pool thread: every media file of the vault folder as an entity with its path,
     * name, size, dates and media type (video for a video extension, else image). Dot files
     * (.nomedia) are skipped; a missing folder gives an empty list.
     */
    public List<ImageEntity> scan() {
        List<ImageEntity> found = new ArrayList<>();
        File[] files = new File(AppDirs.getRootPath(), VAULT_DIR).listFiles();
        if (files == null) {
            return found;
        }
        for (File file : files) {
            if (!file.isFile() || file.getName().startsWith(".")) {
                continue;
            }
            ImageEntity entity = new ImageEntity();
            entity.setPath(file.getAbsolutePath());
            entity.setName(file.getName());
            entity.setSize(file.length());
            entity.setType(FileNameUtil.isVideoPath(file.getPath()) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            entity.setLastModify(file.lastModified());
            entity.setDateAdded(file.lastModified());
            entity.setDateTaken(file.lastModified());
            found.add(entity);
        }
        return found;
    }
}
