package scan;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Looks through every item of the gallery, pictures and videos, for those whose files are present
 * on the device.
 */
public class GeneralScanTask extends ScanTask {
    @Override
    protected boolean accept(ImageEntity entity) {
        return exists(entity);
    }
}
