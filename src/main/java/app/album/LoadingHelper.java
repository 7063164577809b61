package app.album;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import app.thread.ThreadPool;

/**
 * Runs a screen's background work (a search) on the pool and shows a spinner over the screen
 * while it lasts. The spinner appears only when the work takes longer than a moment, and one
 * spinner is shown at a time across the app, so hide() can take it down from anywhere.
 */
public class LoadingHelper {
    /**
     * Delay before the spinner shows, so quick work does not flash it.
     */
    private static final long SHOW_DELAY_MS = 400;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog shownDialog;
    private static Runnable pendingShow;

    public interface Callback {
        /**
         * The work; runs on a pool thread, and the screen calls finish() when its result is shown.
         */
        void doSearch();
    }

    private final Activity activity;
    private final Callback callback;

    public <T extends Activity & Callback> LoadingHelper(T host) {
        this.activity = host;
        this.callback = host;
    }

    public void start() {
        hide();
        pendingShow = this::showSpinner;
        MAIN.postDelayed(pendingShow, SHOW_DELAY_MS);
        ThreadPool.getExecutor().execute(callback::doSearch);
    }

    public void finish() {
        hide();
    }

    /**
     * Takes the spinner down (or stops it from showing); main thread only.
     */
    public static void hide() {
        if (pendingShow != null) {
            MAIN.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (shownDialog != null) {
            try {
                shownDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            shownDialog = null;
        }
    }

    private void showSpinner() {
        pendingShow = null;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        shownDialog = dialog;
    }
}
