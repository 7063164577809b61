package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import app.thread.ThreadPool;
import app.util.FileNameUtil;
import app.util.ScreenUtil;

/**
 * Shows pictures of images, videos and album covers in image views. Files are decoded on the pool,
 * downsampled to the size asked for and turned upright; a video shows a frame. The bitmap is set
 * on the main thread only if the view still asks for the same picture (a recycled row may have
 * been bound to another item meanwhile). Recent bitmaps are kept in a small memory cache.
 */
public class ImageLoader {
    /**
     * Grid thumbnails are decoded to at least this size in pixels on their shorter side.
     */
    private static final int THUMB_SIZE = 256;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Up to an eighth of the heap, counted in kilobytes.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    /**
     * The picture each view waits for; only touched on the main thread.
     */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<>();

    /**
     * A grid thumbnail of an image or a video.
     */
    public static void loadImage(Context context, ImageEntity image, ImageView view) {
        load(view, image == null ? null : image.getPath(), image == null ? 0 : image.getOrientation(), image != null && image.isVideo(), THUMB_SIZE);
    }

    /**
     * The picture of an image (or a frame of a video) at screen size, for the preview pages.
     */
    public static void loadPreview(Context context, ImageEntity image, ImageView view) {
        int size = Math.max(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
        load(view, image == null ? null : image.getPath(), image == null ? 0 : image.getOrientation(), image != null && image.isVideo(), size);
    }

    /**
     * The cover of an album or group: its chosen cover, else its first item.
     */
    public static void loadGroup(Context context, GroupEntity group, ImageView view) {
        String path = group == null ? null : (TextUtils.isEmpty(group.getCoverPath()) ? group.getPath() : group.getCoverPath());
        load(view, path, group == null ? 0 : group.getOrientation(), FileNameUtil.isVideoPath(path), THUMB_SIZE);
    }

    private static void load(ImageView view, String path, int orientation, boolean video, int size) {
        if (TextUtils.isEmpty(path)) {
            REQUESTS.remove(view);
            view.setImageDrawable(null);
            return;
        }
        // A file rewritten under the same path (rotated, edited, replaced) is decoded again.
        String key = path + "#" + new File(path).lastModified() + "#" + orientation + "#" + size;
        REQUESTS.put(view, key);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        ThreadPool.getExecutor().execute(() -> {
            Bitmap bitmap = decode(path, orientation, video, size);
            if (bitmap == null) {
                return;
            }
            CACHE.put(key, bitmap);
            MAIN.post(() -> {
                if (key.equals(REQUESTS.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(String path, int orientation, boolean video, int size) {
        Bitmap bitmap = video ? decodeVideoFrame(path, size) : decodeFile(path, size);
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Halves the sample size while the shorter side stays at least size pixels.
     */
    private static Bitmap decodeFile(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The system's video thumbnail, else the first frame the retriever finds.
     */
    private static Bitmap decodeVideoFrame(String path, int size) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, size > THUMB_SIZE ? MediaStore.Images.Thumbnails.FULL_SCREEN_KIND : MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
