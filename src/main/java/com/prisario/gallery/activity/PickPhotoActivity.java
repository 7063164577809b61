/*
 * Shows an albums page and a folders page in a tabbed pager for choosing a photo, and hands the
 * chosen result back to the caller. setupPages builds both pages. If the required permissions are
 * missing it requests them with code 2000; otherwise it refreshes CacheManager. A grant later
 * refreshes or reloads the cache, whether it arrives through onPermissionResult or through
 * onActivityResult with code 2000, and a refusal goes to onPermissionDenied or finishes the
 * activity. A result with code 5 and RESULT_OK is passed back unchanged with setResult before the
 * activity ends.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.gallery.group.AlbumListPage;
import group.FolderListPage;
import app.gallery.group.AsyncPage;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;

import app.adapter.ImagePagerAdapter;

import app.dialog.PickerConfigs;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import app.data.CacheManager;

import theme.Theme;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionManager;

public class PickPhotoActivity extends BaseActivity {
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Raw list holding the two page objects in tab order; onDestroy walks it to hide each one.
     */
    private List pages;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_pick_photo;
    }

    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.custom_toolbar_layout);
        toolbarLayout.setTitle(this, StringIds.pick_photo);
        tabStrip = findViewById(ResourceIds.tab_strip);
        viewPager = findViewById(ResourceIds.view_pager);
        setupPages();
        // Must come after the tabStrip lookup above, because applyTheme colors tabStrip.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    private void setupPages() {
        AlbumListPage albumPage = new AlbumListPage(this);
        FolderListPage folderPage = new FolderListPage(this);
        pages = new ArrayList<>(2);
        pages.add(albumPage);
        pages.add(folderPage);

        // Titles are added in the same order as the pages, so tab 0 is albums and tab 1 is
        // folders.
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(StringIds.albums));
        titles.add(getString(StringIds.folders));
        ImagePagerAdapter adapter = new ImagePagerAdapter(pages, titles);
        // A limit of 2 covers both pages, so neither page is torn down while the other tab is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // When permissions are missing, the request is sent and the method returns early, so the
        // cache is not refreshed until a grant comes back.
        if (!PermissionManager.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            PermissionManager.requestPermissions(new permission.PermissionRequest.Builder(this, 2000, BaseActivity.getRequiredPermissions())
                    .setRationale(PickerConfigs.buildPickerOptions(this))
                    .build());
            return;
        }
        CacheManager.getInstance().refresh();
    }

    @Override
    protected boolean isPermissionRequestEnabled() {
        // This activity makes its own permission request in setupPages.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 with RESULT_OK passes the returned Intent straight back as this activity's
        // result. Any other result code with request code 5 falls through and is ignored.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            AndroidUtil.end(this);
            return;
        }

        // Code 2000 matches the request sent in setupPages: if permissions are now granted the
        // cache is reloaded, otherwise the activity closes.
        if (requestCode == 2000) {
            if (PermissionManager.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
                CacheManager.getInstance().reload();
                return;
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both page classes must be AsyncPage subtypes, or this unchecked cast fails while
        // iterating.
        for (AsyncPage page : (List<AsyncPage>) pages) {
            page.hide();
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionResult(int requestCode, List list) {
        if (PermissionManager.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            CacheManager.getInstance().refresh();
            return;
        }
        // Permissions are still missing after the callback, so the denial is passed on with the
        // original request code and list.
        onPermissionDenied(requestCode, list);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The accent color feeds both one of the tab colors and the indicator, so the two always
        // match.
        tabStrip.setColors(theme.getAccentColor(), theme.getTextColor());
        tabStrip.setIndicatorColor(theme.getAccentColor());
    }
}
