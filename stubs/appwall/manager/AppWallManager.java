/*
 * Stand-in for the app wall library's manager (appwall.manager.AppWallManager): the source of
 * recommended apps ("gifts"), their new-count badge and the gift list screen. This build has no
 * gift service, so the list is always empty, the count is 0 and listeners (kept by DataNotifier)
 * are never told of a change.
 */
package appwall.manager;

import android.content.Context;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;

import java.util.ArrayList;

import notifier.DataNotifier;
import v3.GiftFilter;

public class AppWallManager extends DataNotifier {
    private static final AppWallManager INSTANCE = new AppWallManager();

    private final GiftStore giftStore = new GiftStore();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    /**
     * The gifts and their seen/clicked marks.
     */
    public GiftStore getGiftStore() {
        return giftStore;
    }

    /**
     * The gifts to choose from; the same store.
     */
    public GiftStore getGiftSource() {
        return giftStore;
    }

    /**
     * How many gifts the user has not seen yet.
     */
    public int getNewCount() {
        return 0;
    }

    /**
     * Opens the gift list screen.
     */
    public void open(Context context) {
        GiftActivity.start(context, 0);
    }

    /**
     * Opens one gift. No gift is ever handed out here, so there is nothing to open.
     */
    public void openGift(GiftEntity gift) {
    }

    /**
     * Fetches one gift's app. No gift is ever handed out here, so there is nothing to fetch.
     */
    public void downloadGift(GiftEntity gift) {
    }

    public static class GiftStore {

        /**
         * Hands the gifts (always none here) to the filter and returns its choice.
         */
        public GiftEntity findGift(GiftFilter filter) {
            return filter.select(new ArrayList<GiftEntity>());
        }

        /**
         * Records that a gift was clicked. No gift is ever handed out here, so there is nothing
         * to record.
         */
        public void markGift(GiftEntity gift, boolean clicked) {
        }
    }
}
