package app.host;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import m7.MediaRepository;

/**
 * Every call goes straight to the MediaRepository singleton. Nothing is cached here.
 */
public class GalleryDataSourceImpl implements GalleryDataSource {
    @Override
    public List listGroupImages(GroupEntity groupEntity) {
        return MediaRepository.getInstance().getGroupImages(groupEntity);
    }

    @Override
    public List listGroups() {
        return MediaRepository.getInstance().getGroups();
    }

    @Override
    public List listImages() {
        return MediaRepository.getInstance().getImages();
    }

    @Override
    public void updateImage(ImageEntity imageEntity, boolean notify) {
        // The repository is updated whatever value notify has.
        MediaRepository.getInstance().updateImage(imageEntity);
    }
}
