package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.ImageSelection;
import app.config.DefaultValues;
import app.config.ParamStore;
import app.image.ImageLoader;
import app.res.ResourceIds2;
import app.res.ScreenLayouts;
import app.res.StringIds;
import app.util.ToastUtil;

import com.lb.library.AndroidUtil;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The share screen: the images handed over in a grid, the chosen ones checked. Tapping an image
 * checks or unchecks it; share hands the checked ones, in list order, to Android's share chooser
 * and closes the screen.
 */
public class ShareActivity extends BaseGalleryActivity {
    private static final String KEY_IMAGES = "share_images";
    private static final String KEY_CHOSEN = "share_chosen";

    private List<ImageEntity> images;
    private final Set<ImageEntity> chosen = new HashSet<>();
    private TextView selectAllView;

    /**
     * Opens with the images of the list that the selection holds already chosen.
     */
    public static void start(Activity activity, List images, ImageSelection selection) {
        start(activity, images, selection, null);
    }

    /**
     * Opens with the selection's images chosen, or, without a selection, the current one (a
     * preview shares the image it shows, with the rest of its list on offer). The lists go
     * through ParamStore, as they can be long.
     */
    public static void start(Activity activity, List images, ImageSelection selection, ImageEntity current) {
        List chosen = new ArrayList();
        if (selection != null) {
            chosen.addAll(selection.getSelectedItems());
        } else if (current != null) {
            chosen.add(current);
        }
        ParamStore.put(KEY_IMAGES, new ArrayList<>(images));
        ParamStore.put(KEY_CHOSEN, chosen);
        activity.startActivity(new Intent(activity, ShareActivity.class));
    }

    @Override
    protected boolean onInitData(Bundle bundle) {
        images = (List<ImageEntity>) ParamStore.get(KEY_IMAGES, true);
        List given = (List) ParamStore.get(KEY_CHOSEN, true);
        if (images == null || images.isEmpty()) {
            ToastUtil.show(this, StringIds.noSelection);
            AndroidUtil.end(this);
            return true;
        }
        // Only images on offer can be chosen; a selection may hold more (groups, other pages).
        if (given != null) {
            for (Object item : given) {
                if (images.contains(item)) {
                    chosen.add((ImageEntity) item);
                }
            }
        }
        return super.onInitData(bundle);
    }

    @Override
    protected int getLayoutId() {
        return ScreenLayouts.activity_share;
    }

    @Override
    protected void onInitView(View view, Bundle bundle) {
        super.onInitView(view, bundle);
        RecyclerView recyclerView = findViewById(ScreenLayouts.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, DefaultValues.defaultImageColumn));
        recyclerView.setAdapter(new ImageAdapter());
        selectAllView = findViewById(ScreenLayouts.select_all);
        selectAllView.setOnClickListener(v -> {
            boolean selectAll = chosen.size() < images.size();
            chosen.clear();
            if (selectAll) {
                chosen.addAll(images);
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            updateTitle();
        });
        findViewById(ScreenLayouts.action_share).setOnClickListener(v -> shareChosen());
        updateTitle();
    }

    private void updateTitle() {
        toolbar.setTitle(getString(StringIds.selected_count, chosen.size()));
        selectAllView.setText(chosen.size() == images.size() ? StringIds.deselect_all : StringIds.select_all);
    }

    private void shareChosen() {
        ArrayList<Uri> uris = new ArrayList<>();
        boolean hasImage = false;
        boolean hasVideo = false;
        for (ImageEntity entity : images) {
            if (chosen.contains(entity)) {
                uris.add(uriOf(entity));
                hasVideo |= entity.isVideo();
                hasImage |= !entity.isVideo();
            }
        }
        if (uris.isEmpty()) {
            ToastUtil.show(this, StringIds.noSelection);
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(hasImage && hasVideo ? "*/*" : (hasVideo ? "video/*" : "image/*"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(ResourceIds2.share)));
            finish();
        } catch (Exception e) {
            // No app takes the items, or the system refuses a file Uri (a vault item has no
            // MediaStore row to share it by).
            ToastUtil.show(this, StringIds.operation_failed);
        }
    }

    /**
     * A MediaStore content Uri where the item has a MediaStore row, else a file Uri.
     */
    private static Uri uriOf(ImageEntity entity) {
        if (entity.getId() > 0 && !entity.isPrivate()) {
            return ContentUris.withAppendedId(entity.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entity.getId());
        }
        return Uri.fromFile(new File(entity.getPath()));
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(getLayoutInflater().inflate(ScreenLayouts.item_share_image, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            ImageEntity entity = images.get(position);
            ImageLoader.loadImage(ShareActivity.this, entity, holder.thumb);
            holder.check.setChecked(chosen.contains(entity));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;
        final CheckBox check;

        ImageHolder(View view) {
            super(view);
            thumb = view.findViewById(ScreenLayouts.image_thumb);
            check = view.findViewById(ScreenLayouts.image_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ImageEntity entity = images.get(position);
            if (!chosen.remove(entity)) {
                chosen.add(entity);
            }
            check.setChecked(chosen.contains(entity));
            updateTitle();
        }
    }
}
