/*
 * Moves the chosen vault items into another private album. start copies the caller's list into
 * ParamStore and opens this screen for result, and onInitData takes the list back out before the
 * view is built. The album list is loaded on the pool and handed to the main thread, where albums
 * feeds both the adapter and the name checks of the new-album dialog. A tap on an album row, or a
 * confirmed new name, goes through moveTo, which works on the pool and ends in onMoved on the main
 * thread. While the screen is open, a vault lock asks for the lock again and a cancelled unlock
 * closes the screen.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumLoader;
import app.config.ParamStore;
import app.data.ImageDataManager;
import app.dialog.FileNameCallback;
import app.dialog.TextInputDialog;
import app.event.AlbumChangeEvent;
import app.event.CancelLockEvent;
import app.event.LockPrivateEvent;
import app.event.PrivacyChangeEvent;
import app.image.ImageLoader;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.thread.ThreadPool;
import app.util.KeyboardUtil;
import app.util.ToastUtil;

import com.lb.library.AndroidUtil;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves vault items into another private album: the private albums (those the vault page shows)
 * are listed under a "new album" row, and a tap moves the items there and returns RESULT_OK. Like
 * MoveToAlbumActivity, the items come through ParamStore and the caller waits on request code 8.
 */
public class MoveToPrivacyAlbumActivity extends BaseGalleryActivity {
    private static final String KEY_ITEMS = "move_to_privacy_list";

    private List selectedImages;
    private final List<GroupEntity> albums = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    public static void start(BaseActivity activity, List list) {
        // The list is copied, so later changes to the caller's list do not reach this screen.
        ParamStore.put(KEY_ITEMS, new ArrayList(list));
        activity.startActivityForResult(new Intent(activity, MoveToPrivacyAlbumActivity.class), 8);
    }

    @Override
    protected boolean onInitData(Bundle bundle) {
        selectedImages = (List) ParamStore.get(KEY_ITEMS, true);
        // A missing list and an empty one are treated the same way: a toast, then the screen ends.
        if (selectedImages == null || selectedImages.isEmpty()) {
            ToastUtil.show(this, StringIds.noSelection);
            AndroidUtil.end(this);
            return true;
        }
        return super.onInitData(bundle);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityMoveToAlbum;
    }

    @Override
    protected void onInitView(View view, Bundle bundle) {
        super.onInitView(view, bundle);
        toolbar.setTitle(this, ResourceIds2.move_to_privacy_album);
        RecyclerView recyclerView = findViewById(ResourceIds.albumList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);
        // Until the pool posts its result, albums is empty and getItemCount gives 1, so only the
        // "new album" row shows.
        ThreadPool.getExecutor().execute(this::loadAlbums);
    }

    /**
     * Runs on the pool. The album every item already sits in is left out, as moving there would
     * change nothing.
     */
    private void loadAlbums() {
        List<GroupEntity> list = AlbumLoader.buildGroupsFromImages();
        // Worked out once, before the loop, rather than once for each album.
        String common = commonAlbum();
        List<GroupEntity> shown = new ArrayList<>();
        for (GroupEntity album : list) {
            // For example, if every item has the label "Trips", the album "Trips" is left out; if
            // the labels are "Trips" and "Pets", common is null and every album is shown.
            if (common == null || !common.equals(album.getBucketName())) {
                shown.add(album);
            }
        }
        // albums is only changed here on the main thread, so the adapter and the dialog never see
        // it half filled.
        runOnUiThread(() -> {
            albums.clear();
            albums.addAll(shown);
            adapter.notifyDataSetChanged();
        });
    }

    /** The private album all items share, or null when they are in different ones or none. */
    private String commonAlbum() {
        String common = null;
        for (Object item : selectedImages) {
            String label = ((ImageEntity) item).getLabel();
            // An item with no label, or one whose label differs from the others, ends the search
            // with null. For example, "A", "A" gives "A", while "A", "B" returns null at the
            // second item.
            if (TextUtils.isEmpty(label) || (common != null && !common.equals(label))) {
                return null;
            }
            common = label;
        }
        return common;
    }

    /**
     * Asks the name of a new private album; an empty name or one in use keeps the dialog open.
     */
    private void showNewAlbumDialog() {
        TextInputDialog dialog = new TextInputDialog(this, 2, new FileNameCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // The suggested name is built to be unique among the albums listed; it is selected
                // so that typing replaces it.
                editText.setText(AlbumLoader.newUniqueAlbumNameIn(MoveToPrivacyAlbumActivity.this, albums));
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds2.newAlbumNameHint);
                KeyboardUtil.showKeyboard(editText, MoveToPrivacyAlbumActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String path) {
                String name = path.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(MoveToPrivacyAlbumActivity.this, ResourceIds2.newAlbumNameHint);
                } else if (AlbumLoader.containsBucketName(name, albums) || name.equals(commonAlbum())) {
                    ToastUtil.show(MoveToPrivacyAlbumActivity.this, ResourceIds2.nameExists);
                } else {
                    dialog.dismiss();
                    moveTo(name, true);
                }
            }
        });
        // If showing the dialog throws, the error is printed and the screen stays as it was.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the items into the album on the pool. A new album is recorded only once its items
     * made it. The vault lists reload (AlbumChangeEvent) and a preview drops the moved item
     * (PrivacyChangeEvent).
     */
    private void moveTo(String albumName, boolean isNew) {
        ThreadPool.getExecutor().execute(() -> {
            boolean ok = ImageDataManager.getInstance().addToPrivacyAlbum(selectedImages, albumName);
            // A failed move records no new album, so no empty album is left behind.
            if (ok && isNew) {
                ImageDataManager.getInstance().createPrivacyAlbum(albumName);
            }
            // onMoved runs on the main thread because it shows toasts, sets the result and
            // finishes.
            runOnUiThread(() -> onMoved(ok));
        });
    }

    private void onMoved(boolean ok) {
        // On failure the screen stays open and the result is not set, so the user can pick again.
        if (!ok) {
            ToastUtil.show(this, StringIds.operation_failed);
            return;
        }
        ToastUtil.show(this, ResourceIds2.moveSuccess);
        EventBus.getDefault().post(new AlbumChangeEvent());
        EventBus.getDefault().post(new PrivacyChangeEvent());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // This reacts to the event the same way DetailPrivacyActivity does.
        checkLockOnResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    /** Position 0 is the "new album" row; album i sits at i + 1. */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Type 0 is the "new album" header; every other position is an album row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View header = getLayoutInflater().inflate(LayoutIds.createAlbumHeader, parent, false);
                header.setOnClickListener(v -> showNewAlbumDialog());
                return new RecyclerView.ViewHolder(header) {
                };
            }
            return new AlbumHolder(getLayoutInflater().inflate(LayoutIds.albumItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AlbumHolder) {
                // The header takes position 0, so album rows are shifted by one.
                GroupEntity album = albums.get(position - 1);
                AlbumHolder albumHolder = (AlbumHolder) holder;
                albumHolder.name.setText(album.getBucketName());
                albumHolder.count.setText(getString(StringIds.itemCountFormat, album.getCount()));
                ImageLoader.loadGroup(MoveToPrivacyAlbumActivity.this, album, albumHolder.cover);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the album count, for the header row.
            return albums.size() + 1;
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView name;
        final TextView count;

        AlbumHolder(View view) {
            super(view);
            cover = view.findViewById(ResourceIds.albumImage);
            name = view.findViewById(ResourceIds.albumName);
            count = view.findViewById(ResourceIds.albumCount);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // This skips the header and RecyclerView.NO_POSITION (-1), which getAdapterPosition
            // returns while the row is not bound to a position.
            if (position > 0) {
                moveTo(albums.get(position - 1).getBucketName(), false);
            }
        }
    }
}
