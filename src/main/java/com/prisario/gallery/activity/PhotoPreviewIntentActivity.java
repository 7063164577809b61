/*
 * Shows the image named by the intent's data uri in a full-screen pager, together with the other
 * images of its bucket. onInitView wires the views and calls loadFromIntent, which ends the
 * activity when there is no uri and otherwise runs run() on the thread pool. run looks the image
 * up, stores it in GalleryDatabase if it is absent, loads the bucket's images with the start
 * index, and posts the list to the UI thread. showEntities then fills the shared entities list and
 * the adapter, and a page callback keeps position and the info views in step. Bar clicks, popup
 * menu items and DataChangeEvents all act on the entry from currentEntity().
 */
package com.prisario.gallery.activity;

import app.album.AlbumLoader;
import app.album.AppLaunchHelper;

import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.adapter.PreviewPagerAdapter;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import app.data.GalleryDatabase;

import app.event.DataChangeEvent;

import app.util.StatusBarUtil;
import app.util.ToastUtil;
import app.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuEntry;
import app.menu.BasePopupMenu;
import app.menu.PreviewPopupMenu;

import app.config.ActivityUtil;
import app.config.ConfirmUtils;
import app.config.FileUtils;
import app.config.TimeFormatter;

import app.thread.ThreadPool;

import app.util.ImmersiveUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements Runnable, BasePopupMenu.MenuClickListener {

    /**
     * Final and handed to the adapter, so it is refilled in place and never reassigned; it is
     * changed only on the UI thread, by showEntities and onDataChange.
     */
    private final ArrayList entities = new ArrayList<>();
    /**
     * Index of the shown entry. run sets it on the worker thread before posting, and the page
     * callback and currentEntity's clamping update it afterwards.
     */
    private int position = 0;
    private ViewPager2 viewPager;
    private PreviewPagerAdapter adapter;
    private TextView dateView;
    private TextView timeView;
    private TextView infoView;
    /**
     * Read by run on the worker thread; loadFromIntent starts run only when this is non-null.
     */
    private Uri uri;
    private View emptyView;
    private ViewGroup topBar;
    private ViewGroup bottomBar;

    /**
     * Does nothing until entities are loaded. Share is hidden for external or encrypted images.
     * Lock is shown only for internal images that are not SVG.
     */
    private void updateInfo() {
        if (entities.size() == 0 || position <= -1) {
            return;
        }

        ImageEntity image = currentEntity();

        // A date taken of 0 shows blank text instead of a formatted timestamp.
        dateView.setText(image.getDateTaken() != 0 ? TimeFormatter.formatDate(image.getDateTaken()) : "");
        timeView.setText(image.getDateTaken() != 0 ? TimeFormatter.formatTime(image.getDateTaken()) : "");
        bottomBar.findViewById(ResourceIds.shareId).setVisibility(image.isExternal() || image.isEncrypted() ? View.GONE : View.VISIBLE);
        bottomBar.findViewById(ResourceIds.lockId).setVisibility(image.isInternal() && !FileUtils.isSvgImage(image) ? View.VISIBLE : View.GONE);
    }

    private boolean hasEntities() {
        // The list counts as loaded only when its first entry carries a non-zero bucket id. The
        // placeholder that run builds for an unknown uri never has its bucket id set, so this
        // check gates toggleBars and onStartClick on a real bucket list.
        return entities != null && entities.size() != 0 && ((ImageEntity) entities.get(0)).getBucketId() != 0;
    }

    /**
     * Linear search by path equality. For paths [a, b, c] and an image with path b it returns 1; a
     * path that is not found gives 0, so the pager opens on the first page.
     */
    private int indexOfEntity(ImageEntity image, List list) {
        for (int i = 0; i < list.size(); i++) {
            if (((ImageEntity) list.get(i)).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return 0;
    }

    private void loadFromIntent() {
        uri = getIntent().getData();
        // Without a data uri there is nothing to load: a toast is shown, the activity ends, and
        // run is never queued.
        if (uri == null) {
            ToastUtil.show(this, StringIds.msgInvalidUri);
            AndroidUtil.end(this);
        } else {
            ThreadPool.getExecutor().execute(this);
        }
    }

    private void onEntitiesLoaded(List list) {
        showEntities(list);
    }

    /**
     * Called once with the posted list. It replaces the contents rather than the field because the
     * new adapter holds this same list.
     */
    private void showEntities(List list) {
        entities.clear();
        entities.addAll(list);
        adapter = new PreviewPagerAdapter(this, entities);
        viewPager.setAdapter(adapter);
        // Jumps without animation to the index run computed, which is 0 for the placeholder case.
        viewPager.setCurrentItem(position, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
                updateInfo();
            }
        });
        // Shows the bars when they are hidden and the list came from a bucket; otherwise it hides
        // them.
        toggleBars();
        updateInfo();
    }

    /**
     * Syncs position with the pager's current item and clamps it to [0, size - 1]. For example,
     * item 5 with 3 entries gives position 2. The second check turns the -1 of an empty list into
     * 0, which an empty list still lacks, so callers check for entries first.
     */
    private ImageEntity currentEntity() {
        // Clamp the pager position to the bounds of the list.
        position = viewPager.getCurrentItem();
        if (position < 0) {
            position = 0;
        } else if (position >= entities.size()) {
            position = entities.size() - 1;
        }

        int clampedPos = position;
        if (clampedPos < 0 || clampedPos >= entities.size()) {
            clampedPos = 0;
        }

        return (ImageEntity) entities.get(clampedPos);
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);

        // Full screen and immersive mode, with both system bars tinted to the preview background
        // colour.
        WindowUtil.setFullScreen(this);
        StatusBarUtil.setStatusBarColor(this, false, getResources().getColor(ColorIds.previewBackground));
        ImmersiveUtil.setImmersive(this, true);
        setSystemBarColors(getResources().getColor(ColorIds.previewBackground), false);

        AppLaunchHelper.handleIntent(getIntent());
        findViewById(ResourceIds.backId).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.rotateId).setOnClickListener(this::onStartClick);
        findViewById(ResourceIds.detailId).setOnClickListener(this::onStartClick);

        emptyView = findViewById(ResourceIds.emptyId);
        emptyView.setVisibility(View.GONE);

        dateView = findViewById(ResourceIds.dateId);
        timeView = findViewById(ResourceIds.timeId);
        infoView = findViewById(ResourceIds.infoId);
        viewPager = findViewById(ResourceIds.viewPagerId);

        ((SlideUpLayout) findViewById(ResourceIds.slideUpId)).setSlideUpListener(new SlideUpLayout.SlideUpListener() {
            @Override
            public void onDismiss() {
                PhotoPreviewIntentActivity.this.finish();
            }

            @Override
            public void onShowDetail() {
                // Before the load fills the list there is no image to show details of.
                if (!entities.isEmpty()) {
                    DetailPreviewActivity.start(PhotoPreviewIntentActivity.this, currentEntity());
                }
            }
        });

        topBar = findViewById(ResourceIds.topBarId);
        bottomBar = findViewById(ResourceIds.bottomBarId);
        findViewById(ResourceIds.tipId).setVisibility(View.GONE);

        bottomBar.findViewById(ResourceIds.editId).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.lockId).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.shareId).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.addId).setOnClickListener(this::onStartClick);
        bottomBar.findViewById(ResourceIds.menuId).setOnClickListener(this::onStartClick);

        // Called last, because the load's UI callback uses viewPager, topBar and bottomBar, which
        // are looked up above.
        loadFromIntent();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.previewLayout;
    }

    protected boolean supportsBlur() {
        return false;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Bars are shown only when they are hidden and a bucket list is loaded. Every other case hides
     * them, so a placeholder-only list can never bring the bars up.
     */
    public void toggleBars() {
        if (topBar.getVisibility() != View.VISIBLE && hasEntities()) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            showSystemBars();
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            hideSystemBars();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // Type 3 redraws only the current page, passing the ROTATE payload to the adapter.
        if (event.type == 3) {
            adapter.notifyItemChanged(position, "ROTATE");
        }
        if (event.type == 8 || event.type == 10) {
            // Types 8 and 10 drop the shown entry. When the list becomes empty the activity ends,
            // and the return skips the adapter calls.
            entities.remove(position);
            if (entities.size() == 0) {
                AndroidUtil.end(this);
                return;
            }

            // position is unchanged, so it now names the entry that slid into the removed slot.
            // For example, with 4 entries and position 1 removed, page 1 shows the former third
            // entry.
            if (position > 0) {
                viewPager.setCurrentItem(position, false);
            }
            adapter.notifyDataSetChanged();
            // updateInfo goes through currentEntity, which clamps position if the removed entry
            // was the last one.
            updateInfo();
        }
    }

    @Override
    public void onMenuItemClick(MenuEntry item, View anchor) {
        // The folder entry starts MoveToAlbumActivity with false and the copy entry with true.
        // Copy and delete each pass a one-item list.
        ImageEntity image = currentEntity();
        if (item.getId() == StringIds.menuFolder) {
            ArrayList items = new ArrayList<>();
            items.add(image);
            MoveToAlbumActivity.start(this, items, false);
        } else if (item.getId() == StringIds.menuRename) {
            ConfirmUtils.confirmRename(this, image);
        } else if (item.getId() == StringIds.menuCopy) {
            MoveToAlbumActivity.start(this, java.util.Collections.singletonList(currentEntity()), true);
        } else if (item.getId() == StringIds.menuDelete) {
            ConfirmUtils.confirmDelete(this, java.util.Collections.singletonList(currentEntity()));
        }
    }

    @Override
    public List getSelectedItems() {
        ImageEntity image = currentEntity();
        List items = new ArrayList<>();
        MenuEntry folder = MenuEntry.create(StringIds.menuFolder);
        MenuEntry rename = MenuEntry.create(StringIds.menuRename);
        MenuEntry copy = MenuEntry.create(StringIds.menuCopy);

        if (image.isInternal() && !FileUtils.isSvgImage(image)) {
            items.add(folder);
            items.add(rename);
            items.add(copy);
        }
        items.add(MenuEntry.create(StringIds.menuDelete));
        return items;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching a touch is printed and swallowed, and the event
        // is reported as not consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onStartClick(View v) {
        // Repeated taps within ActivityUtil's fast-click window are dropped.
        if (ActivityUtil.isFastClick()) return;
        // Until a bucket list is loaded, every button, back included, only shows a toast.
        if (!hasEntities()) {
            ToastUtil.show(this, StringIds.msgSelectImage);
            return;
        }

        int id = v.getId();
        if (id == ResourceIds.backId) {
            finish();
        } else if (id == ResourceIds.rotateId) {
            // Rotates the shown image by 90 degrees.
            ConfirmUtils.rotate(currentEntity(), 90);
        } else if (id == ResourceIds.detailId) {
            DetailPreviewActivity.start(this, currentEntity());
        } else if (id == ResourceIds.editId) {
            ConfirmUtils.editImage(this, currentEntity());
        } else if (id == ResourceIds.shareId) {
            ConfirmUtils.share(this, currentEntity());
        } else if (id == ResourceIds.lockId) {
            ConfirmUtils.moveToPrivate(this, java.util.Collections.singletonList(currentEntity()), null, null);
        } else if (id == ResourceIds.addId) {
            List items = new ArrayList<>(1);
            items.add(currentEntity());
            MoveToAlbumActivity.start(this, items, true);
        } else if (id == ResourceIds.menuId) {
            // The activity is the menu's listener, so the entries come from getSelectedItems and
            // the clicks go to onMenuItemClick.
            PreviewPopupMenu popupMenu = new PreviewPopupMenu(this, this);
            popupMenu.show(v);
        }
    }

    @Override
    public void run() {
        // Runs on the thread-pool worker, so it does no view work; the result reaches the views
        // only through the runOnUiThread post at the end.
        List images = new ArrayList<>();
        ImageEntity image = AlbumLoader.queryImageByUri(this, uri);
        if (image == null) {
            // Not found in the media store: show the uri alone.
            ImageEntity placeholder = new ImageEntity();
            placeholder.setPath(uri.toString());
            placeholder.setType(1);
            images.add(placeholder);
        } else {
            // The image is inserted only when no row with its path exists, so reopening the same
            // uri does not add a duplicate.
            if (GalleryDatabase.getInstance().findImageByPath(image.getPath()) == null) {
                GalleryDatabase.getInstance().insertImage(image);
            }
            // A GroupEntity with only the bucket id set serves as the query key for the bucket's
            // images.
            GroupEntity group = new GroupEntity();
            group.setBucketId(image.getBucketId());
            images.addAll(GalleryDatabase.getInstance().getGroupImages(group, 0));
            // Start page for showEntities, written before the post. In the placeholder branch it
            // keeps its value of 0.
            position = indexOfEntity(image, images);
        }
        runOnUiThread(() -> onEntitiesLoaded(images));
    }
}
