package android.app.wallpaper;

/**
 * Empty on purpose: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which
 * android-all for SDK 35 lacks, and fails with NoClassDefFoundError without it.
 */
public class WallpaperDescription {
}
