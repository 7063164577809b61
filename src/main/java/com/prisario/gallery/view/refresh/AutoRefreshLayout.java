package com.prisario.gallery.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import app.data.CacheManager;
import app.util.DensityUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * Pull to refresh around a page's list. Pulling down while the list is at its top draws the
 * content down under a spinner; letting go far enough reads MediaStore again (CacheManager), whose
 * DataChangeEvent makes every list page reload, and the spinner turns until the page reports its load done with
 * setRefreshing(false) (or, if no load answers, for a few seconds). Pulling is refused while
 * locked (during selection) or while a refresh is running.
 */
public class AutoRefreshLayout extends FrameLayout {
    private static final long REFRESH_TIMEOUT_MS = 5000;

    private View scrollTarget;
    private boolean refreshing;
    private boolean locked;
    private boolean pulling;
    private float downX;
    private float downY;
    private float pull;
    private float spin;
    private ValueAnimator spinner;
    private final int touchSlop;
    private final int triggerDistance;
    private final int maxPull;
    private final int spinnerSize;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Runnable refreshTimeout = () -> setRefreshing(false);

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = DensityUtils.dp2px(context, 64f);
        maxPull = DensityUtils.dp2px(context, 96f);
        spinnerSize = DensityUtils.dp2px(context, 36f);
        circlePaint.setColor(0xFFFAFAFA);
        circlePaint.setShadowLayer(DensityUtils.dp2px(context, 2f), 0, DensityUtils.dp2px(context, 1f), 0x40000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DensityUtils.dp2px(context, 3f));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The list whose scroll position decides whether a pull may start: only at its top.
     */
    public void bindRecyclerView(View target) {
        this.scrollTarget = target;
    }

    /**
     * Shows or stops the spinner. Pages call it with false when a load has finished.
     */
    public void setRefreshing(boolean refreshing) {
        removeCallbacks(refreshTimeout);
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            startSpinner();
            animatePull(triggerDistance);
        } else {
            stopSpinner();
            animatePull(0);
        }
    }

    /**
     * While locked (a page is selecting items) a pull does not start.
     */
    public void setRefreshLocked(boolean locked) {
        this.locked = locked;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        return isEnabled() && !locked && !refreshing && content() != null
                && (scrollTarget == null || !scrollTarget.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!pulling && dy > touchSlop && dy > Math.abs(event.getX() - downX) && canPull()) {
                    pulling = true;
                    downY = event.getY();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, up to a limit, so the pull feels resisted.
                setPull(Math.max(0f, Math.min(maxPull, (event.getY() - downY) / 2f)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (pull >= triggerDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    postDelayed(refreshTimeout, REFRESH_TIMEOUT_MS);
                    // MediaStore is read again; the lists reload on the DataChangeEvent that follows.
                    CacheManager.getInstance().reload();
                } else {
                    animatePull(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setPull(float pull) {
        this.pull = pull;
        if (content() != null) {
            content().setTranslationY(pull);
        }
        invalidate();
    }

    private void animatePull(float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(pull, to);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> setPull((float) animation.getAnimatedValue()));
        animator.start();
    }

    private void startSpinner() {
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(animation -> {
            spin = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinner.start();
    }

    private void stopSpinner() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpinner();
        removeCallbacks(refreshTimeout);
        super.onDetachedFromWindow();
    }

    /**
     * The spinner sits in the gap the pull opens above the content; while pulling, its arc grows
     * with the pull, and while refreshing it turns.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pull <= 0f) {
            return;
        }
        float radius = spinnerSize / 2f;
        float cx = getWidth() / 2f;
        float cy = pull / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        arcPaint.setColor(theme != null ? theme.getAccentColor() : 0xFF2196F3);
        float inset = radius * 0.45f;
        arcBounds.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        float sweep = refreshing ? 270f : 300f * Math.min(1f, pull / triggerDistance);
        canvas.drawArc(arcBounds, refreshing ? spin : -90f, sweep, false, arcPaint);
    }
}
