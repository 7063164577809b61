/*
 * Stand-in for the app wall library's gift filter (v3.GiftFilter): picks one gift out of the
 * gifts the app wall knows. This build has no gifts, so the list handed to it is always empty.
 */
package v3;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public interface GiftFilter {
    /**
     * Returns the chosen gift of the list (of GiftEntity), or null when none fits.
     */
    GiftEntity select(List list);
}
