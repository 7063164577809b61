package slide;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import app.config.DefaultValues;
import app.config.FileUtils;
import app.config.SettingsPrefs;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The slideshow of a preview. It drives the preview's own ViewPager2 (found inside the given
 * container): every DefaultValues.defaultSlideTime seconds it turns to the next item, in list
 * order or, with the random setting on, in a shuffled order that shows each item once per round.
 * GIFs and videos are skipped when the slideshow settings exclude them. When the show stops, the
 * listener gets the item on screen, so the preview can carry on from there.
 *
 * Starting it after a spell of idleness and keeping the screen on are up to the preview, which
 * knows its own bars and timers.
 */
public class SlideController {

    public interface OnSlideStopListener {
        void onSlideStop(ImageEntity entity);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final OnSlideStopListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextSlide = this::showNext;
    /** Indices still to show in this round of a random show. */
    private final List<Integer> randomOrder = new ArrayList<>();
    private ViewPager2 pager;
    private List<ImageEntity> entities = new ArrayList<>();
    private ImageEntity startEntity;
    private boolean playing;
    private boolean random;
    private boolean excludeGif;
    private boolean excludeVideo;

    public SlideController(Activity activity, ViewGroup container, OnSlideStopListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    /**
     * The list the pager shows (kept, not copied, so removals made by the preview count) and the
     * item to start from.
     */
    public void setData(List<ImageEntity> entities, ImageEntity current) {
        this.entities = entities;
        this.startEntity = current;
    }

    public void start() {
        if (pager == null) {
            pager = findPager(container);
        }
        if (pager == null || entities == null || entities.isEmpty()) {
            return;
        }
        random = SettingsPrefs.getInstance().isSlideShowRandom();
        excludeGif = SettingsPrefs.getInstance().isSlideExcludeGif();
        excludeVideo = SettingsPrefs.getInstance().isSlideExcludeVideo();
        randomOrder.clear();
        int index = entities.indexOf(startEntity);
        if (index >= 0 && index != pager.getCurrentItem()) {
            pager.setCurrentItem(index, false);
        }
        playing = true;
        handler.removeCallbacks(nextSlide);
        scheduleNext();
    }

    /**
     * Ends the show and reports the item on screen. Stopping a show that is not playing does
     * nothing.
     */
    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(nextSlide);
        if (listener != null) {
            listener.onSlideStop(currentEntity());
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * After a size or orientation change: the item on screen is set again without animation (the
     * pager would otherwise rest between two pages) and its full time starts over.
     */
    public void refreshLayout() {
        if (!playing || pager == null) {
            return;
        }
        handler.removeCallbacks(nextSlide);
        pager.setCurrentItem(pager.getCurrentItem(), false);
        pager.requestLayout();
        scheduleNext();
    }

    private void scheduleNext() {
        handler.postDelayed(nextSlide, Math.max(1, DefaultValues.defaultSlideTime) * 1000L);
    }

    private void showNext() {
        if (!playing) {
            return;
        }
        // The preview went away without stopping the show: end quietly.
        if (activity.isFinishing() || activity.isDestroyed() || entities.isEmpty()) {
            playing = false;
            return;
        }
        int current = pager.getCurrentItem();
        int next = nextIndex(current);
        // Neighbours slide; a jump (random order, back to the start) cuts straight to the item.
        if (next >= 0) {
            pager.setCurrentItem(next, Math.abs(next - current) == 1);
        }
        scheduleNext();
    }

    /**
     * The next item to show after current, or -1 when no other item may be shown.
     */
    private int nextIndex(int current) {
        int size = entities.size();
        for (int step = 1; step <= size; step++) {
            int candidate;
            if (random) {
                if (randomOrder.isEmpty()) {
                    for (int i = 0; i < size; i++) {
                        if (i != current) {
                            randomOrder.add(i);
                        }
                    }
                    Collections.shuffle(randomOrder);
                    if (randomOrder.isEmpty()) {
                        return -1;
                    }
                }
                candidate = randomOrder.remove(0);
            } else {
                candidate = (current + step) % size;
            }
            if (candidate < size && candidate != current && isShown(entities.get(candidate))) {
                return candidate;
            }
        }
        return -1;
    }

    private boolean isShown(ImageEntity entity) {
        return !(excludeVideo && entity.isVideo()) && !(excludeGif && FileUtils.isGifPath(entity.getPath()));
    }

    private ImageEntity currentEntity() {
        int index = pager == null ? -1 : pager.getCurrentItem();
        return index >= 0 && index < entities.size() ? entities.get(index) : startEntity;
    }

    private static ViewPager2 findPager(View view) {
        if (view instanceof ViewPager2) {
            return (ViewPager2) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager2 pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
