package notifier;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tells registered screens that some data they show has changed. Listeners are held weakly,
 * because screens register for as long as they live and never remove themselves.
 */
public class DataNotifier {
    private final List<WeakReference<OnDataChangedListener>> listeners = new ArrayList<>();

    public interface OnDataChangedListener {
        /**
         * Called on the main thread.
         */
        void onDataChanged();
    }

    public synchronized void addListener(OnDataChangedListener listener) {
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Calls every listener still alive, on the main thread whichever thread calls this.
     */
    public void notifyDataChanged() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnDataChangedListener> alive = new ArrayList<>();
            synchronized (DataNotifier.this) {
                Iterator<WeakReference<OnDataChangedListener>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    OnDataChangedListener listener = iterator.next().get();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        alive.add(listener);
                    }
                }
            }
            for (OnDataChangedListener listener : alive) {
                listener.onDataChanged();
            }
        });
    }
}
