package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.DensityUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * A row whose background is a rounded panel in a light wash of the theme's accent colour, which
 * marks it as an option; dark themes switch the wash off.
 */
public class ColorLinearLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean colorEnabled = true;

    public ColorLinearLayout(Context context) {
        this(context, null);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setColorEnabled(boolean enabled) {
        this.colorEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorEnabled) {
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            int accent = theme != null ? theme.getAccentColor() : 0xFF2196F3;
            // About 12% of the accent over the dialog's own background.
            paint.setColor((accent & 0x00FFFFFF) | 0x1F000000);
            float radius = DensityUtils.dp2px(getContext(), 8f);
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
        super.onDraw(canvas);
    }
}
