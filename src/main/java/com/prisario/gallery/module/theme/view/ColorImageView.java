package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.util.DensityUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * A check mark, radio mark or badge in the theme's accent colour. With no image it draws itself:
 * unselected a grey ring, selected a filled accent circle with a white tick; views under 16 dp are
 * badges, a filled accent dot. With an image, the image is tinted with the accent while selected.
 * An attached view (the larger touch area around a check mark) is shown and hidden with it.
 */
public class ColorImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean colorEnabled = true;
    private View target;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view that follows this one's visibility.
     */
    public void attachView(View target) {
        this.target = target;
        if (target != null) {
            target.setVisibility(getVisibility());
        }
    }

    /**
     * Whether the selected state is painted in the accent colour; off, it is painted in grey.
     */
    public void setColorEnabled(boolean enabled) {
        this.colorEnabled = enabled;
        updateTint();
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (target != null && target != this) {
            target.setVisibility(visibility);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateTint();
    }

    private int markColor() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        return !colorEnabled ? 0xFF9E9E9E : theme != null ? theme.getAccentColor() : 0xFF2196F3;
    }

    private void updateTint() {
        if (getDrawable() != null) {
            ImageViewCompat.setImageTintList(this, isSelected() ? ColorStateList.valueOf(markColor()) : null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (Math.min(width, height) < DensityUtils.dp2px(getContext(), 16f)) {
            paint.setColor(markColor());
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        float stroke = DensityUtils.dp2px(getContext(), 2f);
        if (!isSelected()) {
            paint.setColor(0x22000000);
            canvas.drawCircle(cx, cy, radius - stroke / 2f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(0xFFBDBDBD);
            canvas.drawCircle(cx, cy, radius - stroke / 2f, paint);
            return;
        }
        paint.setColor(markColor());
        canvas.drawCircle(cx, cy, radius, paint);
        tick.reset();
        tick.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
        tick.lineTo(cx - radius * 0.12f, cy + radius * 0.35f);
        tick.lineTo(cx + radius * 0.48f, cy - radius * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(tick, paint);
    }
}
