/*
 * Stand-in for the photo editor library's media loader (j7.LocalMediaLoader): the real one loads
 * the device's images for the editor's picker. The stand-in editor screens only show the images
 * they are opened with, so init only keeps the application context.
 */
package j7;

import android.content.Context;

public final class LocalMediaLoader {
    private static final LocalMediaLoader INSTANCE = new LocalMediaLoader();

    private Context context;

    private LocalMediaLoader() {
    }

    public static LocalMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
