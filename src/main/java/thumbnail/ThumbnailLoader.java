package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import app.thread.ThreadPool;
import app.util.FileNameUtil;

/**
 * Small cover thumbnails for group rows in pickers.
 */
public class ThumbnailLoader {
    /**
     * Covers are decoded to at least this size in pixels on their shorter side, and not much more.
     */
    private static final int TARGET_SIZE = 256;

    /**
     * Decodes the group's cover (its chosen cover, else its first item) on the pool and shows it in
     * the view on the main thread. The view is tagged with the path, so a recycled row that has
     * been bound to another group meanwhile keeps its new picture.
     */
    public static void loadGroupThumbnail(Context context, GroupEntity group, ImageView imageView) {
        String path = group == null ? null : (TextUtils.isEmpty(group.getCoverPath()) ? group.getPath() : group.getCoverPath());
        imageView.setTag(path);
        imageView.setImageDrawable(null);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int orientation = group.getOrientation();
        ThreadPool.getExecutor().execute(() -> {
            Bitmap bitmap = decode(path, orientation);
            if (bitmap == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(String path, int orientation) {
        Bitmap bitmap;
        if (FileNameUtil.isFlaggedPath(path)) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= TARGET_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
