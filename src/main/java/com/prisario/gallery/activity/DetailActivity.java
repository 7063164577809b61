package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import app.config.ParamStore;
import app.config.TimeFormatter;
import app.res.ScreenLayouts;
import app.res.StringIds;
import app.thread.ThreadPool;

import com.lb.library.AndroidUtil;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The details of the images handed over: for one image its name, path, size, resolution, date and,
 * for a video, its length; for several, how many there are and their total size. The sizes are
 * read on the pool, because a missing size means asking the file.
 *
 * DetailPreviewActivity and DetailPrivacyActivity show one image the same way; they differ only in
 * where the image comes from and in which path counts.
 */
public class DetailActivity extends BaseGalleryActivity {
    private static final String KEY_IMAGES = "detail_images";

    protected List<ImageEntity> images;

    /**
     * The list goes through ParamStore rather than the Intent, so a large selection does not
     * overflow the binder.
     */
    public static void start(Activity activity, List images) {
        ParamStore.put(KEY_IMAGES, new ArrayList<>(images));
        activity.startActivity(new Intent(activity, DetailActivity.class));
    }

    /**
     * Starts one of the single-image variants with the image as an extra.
     */
    protected static void startSingle(Activity activity, Class<? extends DetailActivity> screen, ImageEntity entity) {
        activity.startActivity(new Intent(activity, screen).putExtra("image_entity", entity));
    }

    /**
     * The images to describe: the ParamStore list here, the extra in the single-image variants.
     */
    protected List<ImageEntity> readImages() {
        return (List<ImageEntity>) ParamStore.get(KEY_IMAGES, true);
    }

    /**
     * The path shown for an image: where its file is now.
     */
    protected String getShownPath(ImageEntity entity) {
        return entity.getPath();
    }

    @Override
    protected boolean onInitData(Bundle bundle) {
        images = readImages();
        // Nothing to describe (for example a screen restored after the process died): end at once.
        if (images == null || images.isEmpty()) {
            AndroidUtil.end(this);
            return true;
        }
        return super.onInitData(bundle);
    }

    @Override
    protected int getLayoutId() {
        return ScreenLayouts.activity_detail;
    }

    @Override
    protected void onInitView(View view, Bundle bundle) {
        super.onInitView(view, bundle);
        toolbar.setTitle(this, StringIds.details);
        if (images.size() == 1) {
            ImageEntity entity = images.get(0);
            String path = getShownPath(entity);
            setRow(this, ScreenLayouts.detail_name, TextUtils.isEmpty(entity.getName()) ? new File(path).getName() : entity.getName());
            setRow(this, ScreenLayouts.detail_path, path);
            setRow(this, ScreenLayouts.detail_count, null);
            setRow(this, ScreenLayouts.detail_resolution, entity.getWidth() > 0 && entity.getHeight() > 0
                    ? entity.getWidth() + " × " + entity.getHeight() : null);
            // A missing date taken falls back to the last change of the file.
            long date = entity.getDateTaken() != 0 ? entity.getDateTaken() : entity.getLastModify();
            setRow(this, ScreenLayouts.detail_date, date == 0 ? null : TimeFormatter.formatDate(date) + " " + TimeFormatter.formatTime(date));
            setRow(this, ScreenLayouts.detail_duration, entity.isVideo() ? TimeFormatter.formatDuration(entity.getDuration()) : null);
        } else {
            setRow(this, ScreenLayouts.detail_name, null);
            setRow(this, ScreenLayouts.detail_path, null);
            setRow(this, ScreenLayouts.detail_count, getString(StringIds.itemCountFormat, images.size()));
            setRow(this, ScreenLayouts.detail_resolution, null);
            setRow(this, ScreenLayouts.detail_date, null);
            setRow(this, ScreenLayouts.detail_duration, null);
        }
        loadDataAsync(ThreadPool.getExecutor(), images);
    }

    /**
     * Fills a value and shows its row; a null value hides the row (value and label together).
     */
    static void setRow(Activity activity, int valueId, String value) {
        TextView valueView = activity.findViewById(valueId);
        ((View) valueView.getParent()).setVisibility(value == null ? View.GONE : View.VISIBLE);
        valueView.setText(value);
    }

    /**
     * The total size of the images in bytes; a size the database does not know is read from the
     * file at the shown path.
     */
    @Override
    protected Object doInBackground(Object data) {
        long total = 0;
        for (ImageEntity entity : (List<ImageEntity>) data) {
            total += entity.getSize() > 0 ? entity.getSize() : new File(getShownFile(entity)).length();
        }
        return total;
    }

    /**
     * The file whose length stands for the image: the shown path unless that file is gone (a
     * vault item keeps its file under the vault folder while its original path is shown).
     */
    private String getShownFile(ImageEntity entity) {
        String shown = getShownPath(entity);
        return shown != null && new File(shown).exists() ? shown : entity.getPath();
    }

    @Override
    protected void onPostExecute(Object data, Object result) {
        setRow(this, ScreenLayouts.detail_size, Formatter.formatFileSize(this, (Long) result));
    }
}
