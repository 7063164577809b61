package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.gallery.group.AsyncPage;

/**
 * The tabs of the picker screens: each page of the list is shown (attached and loaded) when the
 * pager needs it and hidden when the pager lets it go; the titles go to the tab strip.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List pages;
    private final List titles;

    /**
     * Pages and titles are paired by position.
     */
    public ImagePagerAdapter(List pages, List titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AsyncPage page = (AsyncPage) pages.get(position);
        page.attachAndLoad(container);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((AsyncPage) object).hide();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((AsyncPage) object).createView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null || position >= titles.size() ? null : String.valueOf(titles.get(position));
    }
}
