/*
 * Draws a radar that start() animates and stop() ends. start() builds a repeating linear animator
 * whose updates store the current angle and invalidate the view; onDraw reads that angle to rotate
 * a cached sweep gradient, which it draws only while an animator exists. The gradient is rebuilt
 * when the theme's accent changes or the size changes, because its centre is fixed when it is
 * made. Detaching from the window stops the animator.
 */
package com.prisario.gallery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.util.DensityUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * The scan screen's radar: three rings in the accent colour and a beam sweeping round once every
 * two seconds while a scan runs.
 */
public class RadarView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;
    private float angle;
    private int color;
    private SweepGradient beam;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtils.dp2px(context, 1f));
    }

    public void start() {
        // A second call while running does nothing, so only one animator ever drives the angle.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Stops the beam where it is; the rings stay.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here rather than left invalidating a
        // view that is off screen.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is taken off so the outer ring's stroke stays inside the view; a 200 by
        // 100 view with a 3 px stroke gives a radius of 47.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int accent = theme != null ? theme.getAccentColor() : 0xFF2196F3;
        // The gradient is reused until the accent differs from the colour it was built with.
        if (beam == null || accent != color) {
            color = accent;
            beam = new SweepGradient(cx, cy, new int[]{0x00FFFFFF & accent, (accent & 0x00FFFFFF) | 0x99000000}, null);
        }
        ringPaint.setColor((accent & 0x00FFFFFF) | 0x66000000);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // After stop() the animator is null, so later draws show only the rings.
        if (animator != null) {
            matrix.setRotate(angle, cx, cy);
            beam.setLocalMatrix(matrix);
            beamPaint.setShader(beam);
            canvas.drawCircle(cx, cy, radius, beamPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's centre was fixed at the old size, so it is dropped and rebuilt on the
        // next draw.
        beam = null;
    }
}
