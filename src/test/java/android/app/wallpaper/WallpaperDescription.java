/*
 * Test-only shim, not part of the app: Robolectric 4.18.1's ShadowWallpaperManager names this
 * Android 16 class, which the SDK 35 android-all jar lacks, so WallpaperManager cannot even load
 * under the tests without it. An empty class is enough for the shadow on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
