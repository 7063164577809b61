/*
 * Base for gallery screens. After the view is built it binds the toolbar, blanks its title only
 * when a toolbar exists and is enabled, and initializes TimeFormatter. Each theme change also
 * rebuilds the options menu.
 */
package com.prisario.gallery.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.view.CustomToolbarLayout;

import theme.Theme;

import app.config.TimeFormatter;

import app.res.ResourceIds;

public abstract class BaseGalleryActivity extends BaseActivity {
    protected CustomToolbarLayout toolbar;

    @Override
    protected void onInitView(View view, Bundle bundle) {
        toolbar = rootView.findViewById(ResourceIds.toolbar);
        if (toolbar != null && isToolbarEnabled()) {
            toolbar.setTitle(this, "");
        }
        TimeFormatter.init();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        invalidateOptionsMenu();
    }
}
