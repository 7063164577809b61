package scan;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Looks through the gallery's visible items for its photos: the pictures (not videos) whose files
 * are present on the device.
 */
public class PhotoScanTask extends ScanTask {
    @Override
    protected boolean accept(ImageEntity entity) {
        return entity.isImage() && exists(entity);
    }
}
