/*
 * Stand-in for the photo editor library's collage screen: shows the given images and
 * returns them (see EditorScreenActivity).
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.CollageParams;

public class CollageActivity extends EditorScreenActivity {

    public static void openActivity(Activity activity, int requestCode, CollageParams params) {
        open(activity, CollageActivity.class, requestCode, params);
    }

    @Override
    protected String getScreenTitle() {
        return "Collage";
    }
}
