package brasano.makeup.fr.blueyes.app;

import android.os.Build;

/** Whether this device can set a wallpaper at all; it needs no Context. */
final class WallpaperSupport {

	/** True below API 5, which has no WallpaperManager to set the wallpaper through. */
	static boolean isDisabled() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
	}
}
