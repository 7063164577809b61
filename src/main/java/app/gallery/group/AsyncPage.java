package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;

import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.thread.ThreadPool;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for pages that load data on a pool thread and deliver it on the UI thread, only while the
 * page is shown.
 */
public abstract class AsyncPage implements Runnable, BasePopupMenu.MenuClickListener {

    protected BaseActivity activity;
    protected View view;
    // True while the page is not attached; results loaded meanwhile are dropped
    private final AtomicBoolean cancelled = new AtomicBoolean(true);
    // Set once a load has delivered its data
    private boolean ready;

    public AsyncPage(BaseActivity activity) {
        this.activity = activity;
    }

    public List getDisplayItems() {
        return null;
    }

    public List getSelectedItems() {
        return null;
    }

    public List getAllItems() {
        return null;
    }

    public View createView() {
        return this.view;
    }

    /**
     * Shows the page in a host's container: the entry point for hosts. Pages that hook showing
     * (a bus registration) override this or attachAndLoad.
     */
    public void show(ViewGroup container) {
        this.attachAndLoad(container);
    }

    public void attachAndLoad(ViewGroup viewGroup) {
        // Cleared before load() so the queued run is not skipped.
        this.cancelled.set(false);
        if(this.view == null) {
            this.view = this.createView();
        }
        // A view that already has a parent cannot be added again, so it is added only when
        // detached.
        if(this.view.getParent() == null) {
            viewGroup.addView(this.view);
        }
        this.load();
    }

    public void hide() {
        this.cancelled.set(true);
        if(this.view != null && this.view.getParent() != null) {
            ((ViewGroup) this.view.getParent()).removeView(this.view);
        }
    }

    /**
     * The page is dropped for good, after hide detached it. Pages release here what they took in
     * show beyond the attachment; the default holds nothing more.
     */
    public void onDestroy() {
    }

    public View getContentView() {
        return this.view;
    }

    /**
     * Whether a load has delivered its data since the page was built.
     */
    public boolean isReady() {
        return this.ready;
    }

    public void load() {
        ThreadPool.getExecutor().execute(this);
    }

    @Override
    public void run() {
        // Cancellation is checked twice. A hide before the task starts skips the load, and a hide
        // during the load drops the result on the UI thread.
        if(this.cancelled.get()) {
            return;
        }
        // Runs on the executor thread, so overrides must not touch views.
        final Object data = this.loadInBackground();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!AsyncPage.this.cancelled.get()) {
                    AsyncPage.this.ready = true;
                    AsyncPage.this.onDataLoaded(data);
                }
            }
        });
    }

    /**
     * The defaults do nothing, so onDataLoaded receives null unless this is overridden.
     */
    protected Object loadInBackground() {
        return null;
    }

    protected void onDataLoaded(Object data) {

    }

    public int scrollToImage(ImageEntity image) {
        return -1;
    }

    /**
     * Whether the page took the back press; pages with nothing to undo leave it to the host.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View view) {

    }
}
