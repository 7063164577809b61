/*
 * Stand-in for the photo editor library's photo selection screen: shows the given images and
 * returns them (see EditorScreenActivity).
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.PhotoSelectParams;

public class PhotoSelectActivity extends EditorScreenActivity {

    public static void openActivity(Activity activity, int requestCode, PhotoSelectParams params) {
        open(activity, PhotoSelectActivity.class, requestCode, params);
    }

    @Override
    protected String getScreenTitle() {
        return "Select photos";
    }
}
