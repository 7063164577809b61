package app.host;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.album.AlbumLoader;
import app.config.DefaultValues;
import app.data.GalleryDatabase;
import app.util.AppContextHolder;

/**
 * Every call goes straight to the app's own data layer (GalleryDatabase and AlbumLoader). Nothing
 * is cached here.
 */
public class GalleryDataSourceImpl implements GalleryDataSource {
    @Override
    public List listGroupImages(GroupEntity groupEntity) {
        return AlbumLoader.loadImagesInGroup(groupEntity, DefaultValues.ALBUM_TYPE_ALL);
    }

    @Override
    public List listGroups() {
        return AlbumLoader.loadAlbums(AppContextHolder.getInstance().getContext());
    }

    @Override
    public List listImages() {
        return GalleryDatabase.getInstance().getAllImages();
    }

    @Override
    public void updateImage(ImageEntity imageEntity, boolean notify) {
        // The database is updated whatever value notify has.
        GalleryDatabase.getInstance().insertImage(imageEntity);
    }
}
