/*
 * Stand-in for the photo editor library's multi-fit screen: shows the given images and
 * returns them (see EditorScreenActivity).
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.MultiFitParams;

public class MultiFitActivity extends EditorScreenActivity {

    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        open(activity, MultiFitActivity.class, requestCode, params);
    }

    @Override
    protected String getScreenTitle() {
        return "Multi-fit";
    }
}
