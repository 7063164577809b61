package app.subtitle;

import android.app.Activity;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.thread.ThreadPool;
import listener.SubtitleListener;
import search.SubtitleSearcher;

/**
 * Downloads the subtitle the user picked into a folder. The listener (SubtitleDownloadDialog)
 * then records the file: MediaStore row, the video's subtitle path, the player and the events.
 */
public abstract class SubtitleSaver {

    /**
     * Downloads in the background and tells the listener on the main thread with the saved
     * file's path, or null when the download failed. An existing file of the same name (another
     * video's subtitle) is kept: the new one is saved as "name (1).srt" and so on.
     */
    public static void save(final Activity activity, final SubtitleRequest request, final SubtitleInfo info,
                            final String dir, final SubtitleListener listener) {
        ThreadPool.getExecutor().execute(() -> {
            final String path = download(request, info, new File(dir));
            activity.runOnUiThread(() -> {
                if (listener != null) {
                    listener.onSubtitleSaved(request, info, path);
                }
            });
        });
    }

    private static String download(SubtitleRequest request, SubtitleInfo info, File dir) {
        File part = null;
        HttpURLConnection connection = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            connection = SubtitleSearcher.open(info.getUrl(), request);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File target = uniqueFile(dir, info.getFileName());
            // Written under a temporary name first, so a broken download never looks like a
            // subtitle to the finder.
            part = new File(dir, target.getName() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            if (!part.renameTo(target)) {
                return null;
            }
            part = null;
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (part != null) {
                part.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A file in dir named after the service's file name (any folder part dropped, so the name
     * cannot point outside dir) that does not exist yet.
     */
    private static File uniqueFile(File dir, String fileName) {
        String name = new File(fileName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "subtitle.srt";
        }
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, stem + " (" + i + ")" + extension);
        }
        return file;
    }
}
