package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import app.image.ImageLoader;

/**
 * The cover of a group: the covers of up to four of its albums in a two-by-two mosaic, or one
 * cover filling the square when the group holds a single album. An empty group shows a grey tile.
 */
public class GroupCoverView extends ViewGroup {
    private static final int MAX_COVERS = 4;
    private final ImageView[] cells = new ImageView[MAX_COVERS];
    private final int gap;
    private int shown;

    public GroupCoverView(Context context) {
        this(context, null);
    }

    public GroupCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0x1F808080);
        for (int i = 0; i < MAX_COVERS; i++) {
            cells[i] = new ImageView(context);
            cells[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(cells[i]);
        }
    }

    /**
     * Shows the covers of the first albums in albums (a group's cover album list).
     */
    public void setCovers(Activity activity, List<GroupEntity> albums) {
        shown = albums == null ? 0 : Math.min(MAX_COVERS, albums.size());
        for (int i = 0; i < MAX_COVERS; i++) {
            if (i < shown) {
                cells[i].setVisibility(VISIBLE);
                ImageLoader.loadGroup(activity, albums.get(i), cells[i]);
            } else {
                cells[i].setImageDrawable(null);
                cells[i].setVisibility(GONE);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < shown; i++) {
            int cellWidth = shown == 1 ? width : (width - gap) / 2;
            int cellHeight = shown == 1 ? height : (height - gap) / 2;
            cells[i].measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < shown; i++) {
            int left = i % 2 == 0 ? 0 : getWidth() - cells[i].getMeasuredWidth();
            int top = i < 2 ? 0 : getHeight() - cells[i].getMeasuredHeight();
            cells[i].layout(left, top, left + cells[i].getMeasuredWidth(), top + cells[i].getMeasuredHeight());
        }
    }
}
