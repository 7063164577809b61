package callback;

import com.prisario.gallery.entity.GroupEntity;

/**
 * Told on the main thread when a new group has been created, with the stored group.
 */
public interface GroupCallback {
    void onGroupResult(GroupEntity group);
}
