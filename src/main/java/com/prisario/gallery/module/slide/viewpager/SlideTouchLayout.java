package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the preview pager during a slideshow and reports when the user touches it, which stops
 * the slideshow; the touch itself still reaches the pager.
 */
public class SlideTouchLayout extends FrameLayout {

    public interface OnSlideTouchListener {
        void onSlideTouch();
    }

    private OnSlideTouchListener listener;

    public SlideTouchLayout(Context context) {
        this(context, null);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideTouchListener(OnSlideTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onSlideTouch();
        }
        return super.dispatchTouchEvent(event);
    }
}
