/*
 * Draws a row of equal-width tabs for a ViewPager and an underline that slides between them as the
 * pager scrolls. setViewPager must be called once the pager has its adapter, because the tabs are
 * counted and titled from that adapter at that moment. Its page-change listener feeds position and
 * offset to dispatchDraw on every scroll step, and recolours the titles through updateTitles when
 * a page is selected. The colours come from the current theme at construction and can be replaced
 * later.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.DensityUtils;
import theme.Theme;
import theme.ThemeManager;

/**
 * The tab row above a ViewPager: one equal-width tab per page, titled from the adapter's page
 * titles. Tapping a tab shows its page; an underline follows the pager as it is swiped, and the
 * current tab's title takes the selected colour.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private int selectedColor;
    private int normalColor;
    /**
     * position is the page at the left edge of the last scroll step, and offset (0 to 1) is how
     * far the pager has moved toward the next page.
     */
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = DensityUtils.dp2px(context, 2f);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // Without a theme, fixed fallback colours are used for the accent and the text.
        selectedColor = theme != null ? theme.getAccentColor() : 0xFF2196F3;
        normalColor = theme != null ? theme.getTextColor() : 0xDE000000;
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no tabs, so dispatchDraw draws no underline.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Puts the underline under the current page before any scroll event has arrived.
        position = pager.getCurrentItem();
        offset = 0f;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pixels) {
                position = page;
                offset = pageOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int page) {
                updateTitles();
            }
        });
        updateTitles();
    }

    /**
     * Title colours of the current tab and of the others.
     */
    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        updateTitles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    private void updateTitles() {
        // With no pager bound yet, tab 0 is treated as current.
        int current = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? selectedColor : normalColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no tabs, position 0 is not below the child count, so nothing is drawn.
        if (position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves both edges toward the next tab by offset. For example, tab 0 spans 0 to 100, tab 1
        // spans 100 to 200, and offset is 0.25, so the underline spans 25 to 125.
        if (offset > 0f && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
