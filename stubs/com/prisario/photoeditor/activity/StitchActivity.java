/*
 * Stand-in for the photo editor library's stitch screen: shows the given images and
 * returns them (see EditorScreenActivity).
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.StitchParams;

public class StitchActivity extends EditorScreenActivity {

    public static void openActivity(Activity activity, int requestCode, StitchParams params) {
        open(activity, StitchActivity.class, requestCode, params);
    }

    @Override
    protected String getScreenTitle() {
        return "Stitch";
    }
}
