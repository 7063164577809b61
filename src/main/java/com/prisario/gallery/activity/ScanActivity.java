/*
 * Runs one of three scan tasks over the gallery's images and shows progress, then either opens the
 * results screen or, for duplicates, reports that none were found. The data_type extra picks the
 * task: 1 is the photo scan, 2 the duplicate scan, and any other value the general scan. run
 * executes on a ThreadPool thread and passes this activity as the listener; each listener callback
 * posts its work back to the UI thread. Leaving the activity cancels the task and stops the radar,
 * and back first asks for confirmation.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.data.GalleryDatabase;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import app.config.ActivityUtil;
import app.config.DefaultValues;

import app.base.BaseDialog;

import app.dialog.MessageDialog;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.List;

import scan.DuplicateScanTask;
import scan.GeneralScanTask;
import scan.PhotoScanTask;
import scan.ScanTask;

import app.thread.ThreadPool;

public class ScanActivity extends BaseActivity implements Runnable, ScanTask.ScanListener {
    private ScanTask scanner;
    private TextView countText;
    private TextView titleText;
    private TextView descText;
    private RadarView radarView;
    /**
     * Read once from the intent; it decides the task, the texts shown and the result handling.
     */
    private int dataType;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_scan;
    }

    @Override
    protected boolean onInitData(Bundle savedInstanceState) {
        // A missing extra gives 0, which means the general scan. onInitView reads this value to
        // choose the task.
        dataType = getIntent().getIntExtra("data_type", 0);
        return super.onInitData(savedInstanceState);
    }

    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.custom_toolbar_layout);
        titleText = findViewById(ResourceIds.scan_title);
        descText = findViewById(ResourceIds.scan_description);
        if (dataType == 1) {
            scanner = new PhotoScanTask();
            toolbarLayout.setTitle(this, StringIds.scan_photos);
            titleText.setText(StringIds.scan_photo_title);
            descText.setText(StringIds.scan_photo_desc);
        } else if (dataType == 2) {
            scanner = new DuplicateScanTask();
            toolbarLayout.setTitle(this, StringIds.scan_duplicates);
            titleText.setText(StringIds.scan_duplicate_title);
            descText.setText(StringIds.scan_duplicate_desc);
        } else {
            scanner = new GeneralScanTask();
            // The general scan keeps the title and description texts from the layout.
            toolbarLayout.setTitle(this, StringIds.scan);
        }
        countText = findViewById(ResourceIds.scan_count);
        countText.setText("0");
        radarView = findViewById(ResourceIds.scan_radar);
        radarView.start();
        // The task starts last, after every view its callbacks update has been looked up.
        ThreadPool.getExecutor().execute(this);
    }

    @Override
    public void onProgress(int max, int progress) {
        // Called on the scan thread, so the view update is posted to the UI thread.
        runOnUiThread(() -> updateProgress(max, progress));
    }

    private void updateProgress(int max, int progress) {
        // Guards against updates that were posted after the activity was destroyed.
        if (!isDestroyed()) {
            // The counter shows max, the total, rather than the current progress.
            countText.setText(String.valueOf(max));
            // Done texts appear once progress reaches max, for example 120 of 120; the general and
            // duplicate scans share the generic done texts.
            if (progress == max) {
                if (dataType == 1) {
                    titleText.setText(StringIds.scan_photo_done_title);
                    descText.setText(StringIds.scan_photo_done_desc);
                } else {
                    titleText.setText(StringIds.scan_done_title);
                    descText.setText(StringIds.scan_done_desc);
                }
            }
        }
    }

    @Override
    public void onFound(int count) {
        // Also called from the scan thread.
        runOnUiThread(() -> showCount(count));
    }

    private void showCount(int count) {
        countText.setText(getString(StringIds.scan_found_count, count));
    }

    @Override
    public void run() {
        // The photo scan is limited to images of ALBUM_TYPE_PHOTO; the others scan every image.
        List entities = dataType == 1 ? GalleryDatabase.getInstance().getAllImages(DefaultValues.ALBUM_TYPE_PHOTO) : GalleryDatabase.getInstance().getAllImages();
        scanner.start(this, entities, this);
    }

    @Override
    public void onResult(Object result) {
        runOnUiThread(() -> onScanResult(result));
    }

    /**
     * Runs on the UI thread. Results arriving after the activity is destroyed are dropped.
     */
    private void onScanResult(Object object) {
        if (!isDestroyed()) {
            // An empty duplicate result stops the radar and shows a dialog that neither back nor
            // an outside touch can dismiss; its button finishes the activity.
            if (dataType == 2 && ((List) object).isEmpty()) {
                List list = (List) object;
                if (list.isEmpty()) {
                    if (radarView != null) {
                        radarView.stop();
                    }
                    BaseDialog dialog = new MessageDialog(this,
                        getString(StringIds.no_duplicates_title),
                        getString(StringIds.no_duplicates_message), true, this::onExitClick);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } else {
                // Any other result goes to ScanResultActivity and this activity ends.
                ScanResultActivity.open(this, (List) object, dataType);
                AndroidUtil.end(this);
            }
        }
    }

    private void onExitClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        // Both dialogs end up here, so the task is canceled and the radar stopped before the
        // activity closes.
        scanner.cancel();
        radarView.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back never calls the default behavior; it opens a confirmation dialog whose button
        // finishes the activity.
        if (ActivityUtil.isFastClick())
            return;
        // The message matches the scan type, using the same 1 and 2 values as onInitView.
        int text = dataType == 1 ? StringIds.stop_photo_scan_message : (dataType == 2 ? StringIds.stop_duplicate_scan_message : StringIds.stop_scan_message);
        new MessageDialog(this, getString(StringIds.stop_scan_title), getString(text), this::onBackClick).show();
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void startPhotoScan(BaseActivity context) {
        Intent intent = new Intent(context, ScanActivity.class);
        intent.putExtra("data_type", 1);
        context.startActivity(intent);
    }

    public static void startScan(BaseActivity context) {
        Intent intent = new Intent(context, ScanActivity.class);
        // Type 0 selects the general scan.
        intent.putExtra("data_type", 0);
        context.startActivity(intent);
    }

    /** The settings' scan row: the duplicate scan. */
    public static void openScanFolderSettings(BaseActivity context) {
        Intent intent = new Intent(context, ScanActivity.class);
        intent.putExtra("data_type", 2);
        context.startActivity(intent);
    }

    /** The settings' add row: the photo scan. */
    public static void openAddScanFolder(BaseActivity context) {
        startPhotoScan(context);
    }

    @Override
    protected void onDestroy() {
        scanner.cancel();
        radarView.stop();
        super.onDestroy();
    }
}
