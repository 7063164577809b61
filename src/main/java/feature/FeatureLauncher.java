package feature;

import android.app.Activity;

import app.config.DefaultValues;
import app.data.GalleryDatabase;
import app.host.EditorLauncher;
import app.res.Strings;
import app.thread.ThreadPool;
import app.util.ToastUtil;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.util.ArrayList;
import java.util.List;

/**
 * "Edit" on an album or group: opens the photo editor's photo selection with the pictures it
 * holds (videos are left out), from which the user goes on to edit.
 */
public abstract class FeatureLauncher {
    /** BaseActivity reads MediaStore again when a screen started with code 3 returns. */
    private static final int REQUEST_EDIT = 3;

    /**
     * The pictures are read on the pool; the editor opens on the main thread, or a toast says
     * there are none.
     */
    public static void launch(Activity activity, GroupEntity group) {
        ThreadPool.getExecutor().execute(() -> {
            List<ImageEntity> images = GalleryDatabase.getInstance().getGroupImages(group, DefaultValues.ALBUM_TYPE_PHOTO);
            List<String> paths = new ArrayList<>();
            for (ImageEntity image : images) {
                paths.add(image.getPath());
            }
            activity.runOnUiThread(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                if (paths.isEmpty()) {
                    ToastUtil.show(activity, Strings.no_images);
                } else {
                    EditorLauncher.startPhotoSelect(activity, REQUEST_EDIT, new PhotoSelectParams(paths));
                }
            });
        });
    }
}
