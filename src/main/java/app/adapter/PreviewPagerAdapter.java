package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.image.ImageLoader;
import app.res.AdapterLayouts;
import video.VideoPlayerManager;

/**
 * The pages of a preview pager (ViewPager2): each shows its image at screen size, or a frame of
 * its video with a play button that starts the player on the list. The list is the caller's own,
 * which it changes and then notifies. A tap on a page shows or hides the bars of the screens that
 * toggle them.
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

    class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final ImageView playView;
        ImageEntity entity;

        PageHolder(View view) {
            super(view);
            imageView = view.findViewById(AdapterLayouts.preview_page_image);
            playView = view.findViewById(AdapterLayouts.preview_page_play);
            imageView.setOnClickListener(this);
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
            } else if (activity instanceof PhotoPreviewTrashActivity) {
                ((PhotoPreviewTrashActivity) activity).toggleBars();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).toggleBars();
            }
        }
    }
}
