package com.prisario.gallery.module.video.subtitle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.SubtitleLoadedEvent;
import app.subtitle.Subtitle;

/**
 * Shows the subtitle text of the playing video at the player's position. SubtitleLoader binds the
 * video before it searches for the file; the parsed subtitle then arrives through
 * SubtitleLoadedEvent, and the player calls update(position) as it plays.
 */
public class SubtitleView extends AppCompatTextView {
    private ImageEntity entity;
    private Subtitle subtitle;
    private long position;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts showing subtitles for another video: the old subtitle is cleared at once, so its
     * text never shows over the new video while the new file loads. The view listens from here
     * on, as the search may end before the view is attached to its window.
     */
    public void bindEntity(ImageEntity entity) {
        this.entity = entity;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setSubtitle(null);
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the cues to show (null for none) and shows the one at the last position.
     */
    public void setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
        update(position);
    }

    /**
     * Shows the text of the cues at this playing position, in milliseconds. The video's subtitle
     * offset delays the cues by that many milliseconds (a negative one brings them forward).
     */
    public void update(long position) {
        this.position = position;
        long offset = entity == null ? 0 : entity.getSubtitleOffset();
        String text = subtitle == null ? "" : subtitle.getTextAt(position - offset);
        // Set only on change: update runs several times a second and a new text relayouts.
        if (!TextUtils.equals(text, getText())) {
            setText(text);
        }
    }

    /**
     * Takes the result of SubtitleLoader's search when it is for the bound video; a result that
     * arrives after another video was bound is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleLoaded(SubtitleLoadedEvent event) {
        if (entity != null && entity.equals(event.getEntity())) {
            setSubtitle(event.getSubtitle());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
