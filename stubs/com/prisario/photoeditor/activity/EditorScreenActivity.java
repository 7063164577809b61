/*
 * Stand-in for the photo editor library's screens (com.prisario.photoeditor.activity). The real
 * editor is not part of this build: each screen shows the images it was opened with, with their
 * paths, and a Done button that returns RESULT_OK with the same paths (EXTRA_PATHS) and closes.
 * Back returns RESULT_CANCELED. The views are built in code.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.photoeditor.manager.params.ImageParams;

import java.util.ArrayList;

public abstract class EditorScreenActivity extends Activity {
    /**
     * The result's image paths (ArrayList of String).
     */
    public static final String EXTRA_PATHS = "paths";
    private static final String EXTRA_PARAMS = "params";

    protected static void open(Activity activity, Class<? extends EditorScreenActivity> screen, int requestCode, ImageParams params) {
        activity.startActivityForResult(new Intent(activity, screen).putExtra(EXTRA_PARAMS, params), requestCode);
    }

    /**
     * The line shown at the top, naming the screen.
     */
    protected abstract String getScreenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageParams params = (ImageParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params == null) {
            finish();
            return;
        }
        ArrayList<String> paths = params.getPaths();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getScreenTitle());
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        root.addView(title);

        LinearLayout images = new LinearLayout(this);
        images.setOrientation(LinearLayout.VERTICAL);
        for (String path : paths) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(decodeSampled(path));
            images.addView(image);
            TextView pathText = new TextView(this);
            pathText.setText(path);
            pathText.setPadding(32, 8, 32, 24);
            images.addView(pathText);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(images);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_PATHS, paths));
            finish();
        });
        root.addView(done);
        setContentView(root);
    }

    /**
     * Decodes the image at most about 1024 pixels on its long side; null when it cannot be read.
     */
    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
