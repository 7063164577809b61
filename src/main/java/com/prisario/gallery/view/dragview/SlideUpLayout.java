package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a full-screen preview be dragged vertically. Dragging down moves the pager with the finger
 * while the background and the bars fade; letting go far or fast enough dismisses the preview.
 * Dragging up a little and letting go asks for the picture's details. Anything shorter springs
 * back. Horizontal drags and pinches stay with the pager.
 */
public class SlideUpLayout extends FrameLayout {

    public interface SlideUpListener {
        void onDismiss();

        void onShowDetail();
    }

    private SlideUpListener listener;
    private View background;
    private View target;
    private final List<View> fadeViews = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSlideUpListener(SlideUpListener listener) {
        this.listener = listener;
    }

    /**
     * background fades as the pager is dragged away; without a bound pager the first child moves.
     */
    public void bindViewPager(View background, View pager) {
        this.background = background;
        this.target = pager;
    }

    /**
     * A bar that fades out quickly while dragging.
     */
    public void addFadeView(View view) {
        if (view != null && !fadeViews.contains(view)) {
            fadeViews.add(view);
        }
    }

    private View target() {
        return target != null ? target : getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 || target() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                if (dy > touchSlop && dy > dx * 1.5f) {
                    dragging = true;
                    // Starts from the finger, not from the slop, so the page does not jump.
                    downY = event.getY();
                    velocityTracker = VelocityTracker.obtain();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        velocityTracker.addMovement(event);
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    break;
                }
                // Upward drags are damped: they only hint at the details.
                applyOffset(dy > 0 ? dy : dy / 3f);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                finishDrag();
                if (dy > getHeight() / 5f || (dy > 0 && velocity > minFlingVelocity)) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    // A dismissed preview may be shown again, so it comes back unmoved.
                    applyOffset(0);
                } else {
                    if (dy < -getHeight() / 8f && listener != null) {
                        listener.onShowDetail();
                    }
                    springBack();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                springBack();
                break;
            default:
                break;
        }
        return true;
    }

    private void finishDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void applyOffset(float offset) {
        View view = target();
        if (view != null) {
            view.setTranslationY(offset);
            applyFade(offset);
        }
    }

    /**
     * The further the pager is from its place, the fainter the background and the bars.
     */
    private void applyFade(float offset) {
        float fraction = Math.min(1f, Math.abs(offset) / Math.max(1, getHeight()));
        if (background != null) {
            background.setAlpha(1f - fraction);
        }
        for (View fade : fadeViews) {
            fade.setAlpha(Math.max(0f, 1f - fraction * 4f));
        }
    }

    private void springBack() {
        View view = target();
        if (view != null) {
            view.animate().translationY(0).setDuration(200)
                    .setUpdateListener(animation -> applyFade(view.getTranslationY())).start();
        }
    }
}
