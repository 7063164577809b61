package scan;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One scan over a list of images, run by ScanActivity on a pool thread. start() works through the
 * list on the calling thread, reports progress and the running found count to the listener, and
 * ends with onResult unless the scan was cancelled. The plain scan keeps the images accept()
 * takes and hands them over as a List of ImageEntity; DuplicateScanTask replaces it.
 */
public abstract class ScanTask {
    /** Set from the main thread while the scan runs on the pool, hence volatile. */
    private volatile boolean cancelled;

    public void start(Context context, List entities, ScanListener listener) {
        Object result = scan(entities, listener);
        if (!cancelled) {
            listener.onResult(result);
        }
    }

    /**
     * Stops the scan at the next item; no result is reported then. Safe to call more than once,
     * and before start (the scan then ends at once).
     */
    public void cancel() {
        cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /** Whether the image counts as found. */
    protected boolean accept(ImageEntity entity) {
        return false;
    }

    protected Object scan(List entities, ScanListener listener) {
        List<ImageEntity> found = new ArrayList<>();
        int max = entities.size();
        // An empty list still reports one step, so the screen shows the scan as done.
        if (max == 0) {
            listener.onProgress(0, 0);
        }
        for (int i = 0; i < max && !cancelled; i++) {
            ImageEntity entity = (ImageEntity) entities.get(i);
            if (accept(entity)) {
                found.add(entity);
                listener.onFound(found.size());
            }
            listener.onProgress(max, i + 1);
        }
        return found;
    }

    /** Whether the entity's file is on the storage (rows can outlive their files). */
    protected static boolean exists(ImageEntity entity) {
        return new File(entity.getPath()).isFile();
    }

    /** Called on the scanning thread. */
    public interface ScanListener {
        /** progress of max items done; progress equals max once the scan is through. */
        void onProgress(int max, int progress);

        /** The number found so far. */
        void onFound(int count);

        /** The scan's result (never called after cancel). */
        void onResult(Object result);
    }
}
