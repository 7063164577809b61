package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

import app.config.ConfirmUtils;
import app.dialog.ImageActionDialog;
import app.event.ImageRotateEvent;
import app.event.RotateImageEvent;
import app.image.ImageLoader;
import app.res.AdapterLayouts;
import video.VideoPlayerManager;

/**
 * The pages of a preview pager (ViewPager2): each shows its image at screen size, or a frame of
 * its video with a play button that starts the player on the list. The list is the caller's own,
 * which it changes and then notifies. A tap on a page shows or hides the bars of the screens that
 * toggle them. In the gallery's previews a long press on a picture offers its actions
 * (ImageActionDialog): delete, set as contact photo, crop and rotate.
 */
public class PreviewPagerAdapter extends RecyclerView.Adapter<PreviewPagerAdapter.PageHolder> {
    private final Activity activity;
    private final List<ImageEntity> items;

    public PreviewPagerAdapter(Activity activity, List<ImageEntity> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<ImageEntity> getItems() {
        return items;
    }

    /**
     * The page left behind is bound again, so it is back in its first state when it returns.
     */
    public void resetItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(activity.getLayoutInflater().inflate(AdapterLayouts.item_preview_page, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
            ImageActionDialog.ImageActionListener {
        final ImageView imageView;
        final ImageView playView;
        ImageEntity entity;

        PageHolder(View view) {
            super(view);
            imageView = view.findViewById(AdapterLayouts.preview_page_image);
            playView = view.findViewById(AdapterLayouts.preview_page_play);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            playView.setOnClickListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadPreview(activity, entity, imageView);
            playView.setVisibility(entity.isVideo() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (view == playView) {
                VideoPlayerManager.getInstance().play(items, entity, 0);
                VideoPlayActivity.start(activity, true);
            } else if (activity instanceof PhotoPreviewTrashActivity) {
                ((PhotoPreviewTrashActivity) activity).toggleBars();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).toggleBars();
            } else if (activity instanceof BasePreviewActivity) {
                ((BasePreviewActivity) activity).previewLayout.onResumeUi();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (entity == null || !entity.isImage()
                    || !(activity instanceof PhotoPreviewActivity || activity instanceof BasePreviewActivity)) {
                return false;
            }
            new ImageActionDialog(activity, this).show();
            return true;
        }

        @Override
        public void onDeleteImage() {
            ConfirmUtils.confirmDelete(activity, Collections.singletonList(entity), null);
        }

        @Override
        public void onUseAsContact() {
            ConfirmUtils.setAsContact(activity, entity);
        }

        @Override
        public void onCropImage() {
            ConfirmUtils.editImage(activity, entity);
        }

        /**
         * The preview turns the picture it shows: the preview screen by ImageRotateEvent, the
         * preview over a list by RotateImageEvent.
         */
        @Override
        public void onRotateImage() {
            EventBus.getDefault().post(activity instanceof PhotoPreviewActivity ? new ImageRotateEvent(90) : new RotateImageEvent(90));
        }
    }
}
