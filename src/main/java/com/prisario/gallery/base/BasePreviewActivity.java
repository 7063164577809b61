/*
 * Adds an overlaid image preview to the image screens. createContentView stacks a PreviewLayout
 * over the subclass layout inside a FrameLayout. onInitView either restores the preview from the
 * saved-state keys that onSaveInstanceState writes or hides it. The show methods forward to the
 * preview only when isPreviewEnabled returns true and the layout exists. The abstract hooks from
 * the base class get empty bodies here.
 */
package com.prisario.gallery.base;

import app.album.ImageSelection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import java.util.List;

public abstract class BasePreviewActivity extends BaseImageActivity {
    /**
     * Created in createContentView. onInitView uses it without a null check, so the content view
     * must be created before onInitView runs.
     */
    public PreviewLayout previewLayout;

    @Override
    protected void setSelected(boolean selected) {

    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        List entities;
        // The preview is restored only when the bundle holds a non-empty image list. On a fresh
        // launch the bundle is null, so the preview starts hidden.
        if (savedInstanceState == null ||
                (entities = savedInstanceState.getParcelableArrayList("out_state_preview_images")) == null ||
                entities.isEmpty()) {
            this.previewLayout.setVisibility(View.GONE);
        } else {
            GroupEntity group = savedInstanceState.getParcelable("out_state_preview_album");
            int position = savedInstanceState.getInt("out_state_preview_position");
            this.previewLayout.showWithGroup(this, entities, position, group);
        }
        // The window is set not to resize or pan for the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected View createContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        // The layout is inflated with a null parent, so its root's layout attributes are not
        // applied. The preview is added afterwards so it draws on top.
        frameLayout.addView(getLayoutInflater().inflate(getLayoutId(), null));
        this.previewLayout = new PreviewLayout(this);
        frameLayout.addView(this.previewLayout);
        return frameLayout;
    }

    /**
     * Overriding this to return false disables all three show methods.
     */
    public boolean isPreviewEnabled() {
        return true;
    }

    public void showPreview(List entities, int position, GroupEntity group) {
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.showWithGroup(this, entities, position, group);
        }
    }

    public void showPreviewWithListener(List entities, int position, ImageSelection selector) {
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.showWithSelector(this, entities, position, selector);
        }
    }

    public void showPreviewInGroup(List entities, GroupEntity group) {
        if (isPreviewEnabled() && this.previewLayout != null) {
            this.previewLayout.showLocked(this, entities, group);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.previewLayout != null) {
            // Forwarded for every request code, after the base class has done its refresh and
            // cache handling.
            this.previewLayout.onPermissionGranted(requestCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The preview state is saved only while the preview is visible and holds at most 1000
        // entities. A larger list is not saved, so after recreation the preview is hidden.
        if (this.previewLayout != null && this.previewLayout.getVisibility() == View.VISIBLE &&
                this.previewLayout.getEntities().size() <= 1000) {
            outState.putParcelableArrayList("out_state_preview_images", this.previewLayout.getEntities());
            outState.putParcelable("out_state_preview_album", this.previewLayout.getGroup());
            outState.putInt("out_state_preview_position", this.previewLayout.getPosition());
        }
        super.onSaveInstanceState(outState);
    }
}
