/*
 * Stand-in for the host's SDK 36 class that Robolectric's WallpaperManager shadow names; with it
 * WallpaperManager.getInstance works under Robolectric at sdk 35. The app itself never uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
