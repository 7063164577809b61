package homepage;

import app.res.ResourceIds2;

/**
 * Titles of the tabs the app can open on, by HomepageSettings index.
 */
public abstract class HomepageOptions {

    public static final int[] TITLES = {ResourceIds2.homepage_photos, ResourceIds2.homepage_videos, ResourceIds2.homepage_albums};
}
