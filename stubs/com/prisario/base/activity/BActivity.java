/*
 * Stand-in for the maker's base activity library (com.prisario.base): the AppCompatActivity that
 * the app's BaseActivity extends, with the creation hooks and the background-load helper that the
 * app's screens override and call.
 */
package com.prisario.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executor;

public abstract class BActivity extends AppCompatActivity {
    /**
     * The content view: what createContentView returned, or the root of the inflated layout.
     */
    protected View rootView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creation runs in this order: onBeforeCreate (before super, so window flags and
     * registrations come first), onInitData (true ends creation: the screen is closing), the
     * content view, onInitView, onContentViewReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (isSystemBarThemeEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (onInitData(savedInstanceState)) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        View view = createContentView();
        if (view != null) {
            setContentView(view);
            rootView = view;
        } else {
            setContentView(getLayoutId());
            rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        onInitView(rootView, savedInstanceState);
        onContentViewReady();
    }

    protected abstract int getLayoutId();

    /**
     * Returns a ready-made content view, or null to inflate getLayoutId().
     */
    protected View createContentView() {
        return null;
    }

    protected void onBeforeCreate(Bundle savedInstanceState) {
    }

    /**
     * Reads the intent and saved state before any view exists. Returning true means the screen
     * has ended itself (for example, nothing to show): no view is built and it finishes.
     */
    protected boolean onInitData(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Binds the views of the content just set; view is rootView.
     */
    protected void onInitView(View view, Bundle savedInstanceState) {
    }

    /**
     * Called once the content view is set and bound.
     */
    protected void onContentViewReady() {
    }

    /**
     * Screens that colour the status and navigation bars from their theme return true; the window
     * then draws the system bar backgrounds.
     */
    protected boolean isSystemBarThemeEnabled() {
        return false;
    }

    /**
     * Loads with no argument.
     */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs the load on the calling thread; subclasses move it to an executor with loadDataAsync.
     */
    protected void loadData(Object data) {
        onPostExecute(data, doInBackground(data));
    }

    /**
     * doInBackground runs on the executor; onPostExecute gets its result on the main thread,
     * unless the screen has been destroyed in between.
     */
    protected void loadDataAsync(Executor executor, final Object data) {
        executor.execute(() -> {
            final Object result = doInBackground(data);
            mainHandler.post(() -> {
                if (!isDestroyed()) {
                    onPostExecute(data, result);
                }
            });
        });
    }

    protected Object doInBackground(Object data) {
        return null;
    }

    protected void onPostExecute(Object data, Object result) {
    }
}
