package app.adapter;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.album.GroupSelection;

/**
 * The albums tab of the pickers: the albums to pick from; a tap opens the album's images in the
 * tab (through the hosting picker).
 */
public class PickerAdapter extends GroupAdapter {
    private final List<ImageEntity> items = new ArrayList<>();

    public PickerAdapter(BaseActivity activity, int mediaType) {
        super(activity, new GroupSelection(), mediaType);
    }

    /**
     * The albums, and all of their images (which the picker's select-all acts on).
     */
    public void setData(List<GroupEntity> albums, List<ImageEntity> albumImages) {
        items.clear();
        if (albumImages != null) {
            items.addAll(albumImages);
        }
        setData(albums);
    }

    public List<ImageEntity> getItems() {
        return items;
    }

    @Override
    protected boolean canCheck(GroupEntity group) {
        return false;
    }

    @Override
    protected void open(GroupEntity group) {
        if (activity instanceof AddPrivacyActivity) {
            ((AddPrivacyActivity) activity).updateEntity(group);
        } else if (activity instanceof AddSelectPictureActivity) {
            ((AddSelectPictureActivity) activity).updateEntity(group);
        }
    }
}
