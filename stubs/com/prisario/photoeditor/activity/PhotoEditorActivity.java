/*
 * Stand-in for the photo editor library's single-image editor screen: shows the given image and
 * returns it (see EditorScreenActivity).
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.EditorParams;

public class PhotoEditorActivity extends EditorScreenActivity {

    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        open(activity, PhotoEditorActivity.class, requestCode, params);
    }

    @Override
    protected String getScreenTitle() {
        return "Edit photo";
    }
}
