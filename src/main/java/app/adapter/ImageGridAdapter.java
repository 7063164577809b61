package app.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.List;

/**
 * A grid for choosing one image: folder sections (ImageGroupEntity) or a group's images under a
 * header per day. In SetCoverActivity the tapped image becomes the cover; in the pick screens it
 * is returned to the app that asked for a picture.
 */
public class ImageGridAdapter extends SectionedImageAdapter {

    public ImageGridAdapter(BaseActivity activity) {
        super(activity, null, null, MODE_NONE);
    }

    /**
     * Takes ImageGroupEntity sections or images.
     */
    public void setData(List list) {
        setContent(list, true);
    }

    @Override
    protected void onImageClick(ImageEntity image, int imageIndex) {
        if (activity instanceof SetCoverActivity) {
            ((SetCoverActivity) activity).setCover(image);
            return;
        }
        Uri uri = image.getId() > 0
                ? ContentUris.withAppendedId(image.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getId())
                : Uri.fromFile(new File(image.getPath()));
        Intent data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
