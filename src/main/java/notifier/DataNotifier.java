package notifier;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tells registered screens that some data they show has changed. Screens remove themselves when
 * they are destroyed; listeners are held weakly all the same.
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

    public synchronized void removeListener(OnDataChangedListener listener) {
        Iterator<WeakReference<OnDataChangedListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == listener) {
                iterator.remove();
            }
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
