/*
 * Hosts one interchangeable BasePage inside a FrameLayout that serves as this page's own view, and
 * forwards item, selection, menu, back and scroll queries to it. setDelegate swaps the hosted page
 * by hiding the old one and showing the new one in the frame, and hide takes the delegate down
 * before the frame itself. Queries that tolerate a null delegate answer with defaults (not ready,
 * back not taken, scroll 0), while the item, content, menu and footer forwards assume setDelegate
 * has already run.
 */
package app.gallery.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.menu.MenuEntry;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class DelegatingGroupPage extends BasePage {

    private final ViewGroup container;
    private BasePage delegate;

    public DelegatingGroupPage(BaseGalleryActivity activity) {
        super(activity);
        this.container = new FrameLayout(activity);
        this.view = this.container;
    }

    public DelegatingGroupPage(BaseGalleryActivity activity, int type) {
        super(activity, type);
        this.container = new FrameLayout(activity);
        this.view = this.container;
    }

    public void setDelegate(BasePage pageBase) {
        if(this.delegate != null) {
            // The old page is hidden first, so only one delegate view sits in the frame at a time.
            this.delegate.hide();
        }
        this.delegate = pageBase;
        // pageBase must not be null, because show is called on it directly.
        pageBase.show(this.container);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void hide() {
        // The delegate is detached before the frame itself is removed from the host.
        if(this.delegate != null) {
            this.delegate.hide();
        }
        super.hide();
    }

    @Override
    public View getContentView() {
        return this.delegate.getContentView();
    }

    @Override
    public List getSelectedItems() {
        return this.delegate.getSelectedItems();
    }

    @Override
    public List getAllItems() {
        return this.delegate.getAllItems();
    }

    @Override
    public boolean onBackPressed() {
        return this.delegate != null && this.delegate.onBackPressed();
    }

    @Override
    public List getDisplayItems() {
        return this.delegate.getDisplayItems();
    }

    @Override
    public boolean isReady() {
        return this.delegate != null && this.delegate.isReady();
    }

    @Override
    public void onMenuItemClick(MenuEntry menuEntry, View anchor) {
        this.delegate.onMenuItemClick(menuEntry, anchor);
    }

    @Override
    public void exitSelection() {
        if(this.delegate != null) {
            this.delegate.exitSelection();
        }
    }

    @Override
    public int scrollToImage(ImageEntity imageEntity) {
        // With no delegate, 0 is returned without scrolling.
        return this.delegate != null ? this.delegate.scrollToImage(imageEntity) : 0;
    }

    @Override
    public View getFooterView() {
        return this.delegate.getFooterView();
    }

    public BasePage getDelegate() {
        return this.delegate;
    }

}
