/*
 * Stand-in for the photo editor library's freestyle screen: shows the given images and
 * returns them (see EditorScreenActivity).
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.FreestyleParams;

public class FreestyleActivity extends EditorScreenActivity {

    public static void openActivity(Activity activity, int requestCode, FreestyleParams params) {
        open(activity, FreestyleActivity.class, requestCode, params);
    }

    @Override
    protected String getScreenTitle() {
        return "Freestyle";
    }
}
