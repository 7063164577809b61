/*
 * The methods a gallery data source must provide: list albums, all images and the images of one
 * album, and store a changed image.
 */
package app.host;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public interface GalleryDataSource {
    List listGroupImages(GroupEntity groupEntity);

    List listGroups();

    List listImages();

    void updateImage(ImageEntity imageEntity, boolean notify);
}
