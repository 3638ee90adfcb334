package brasano.makeup.fr.blueyes.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** The routes to a wallpaper besides the ATTACH_DATA chooser and the direct write. */
final class WallpaperFallback {

	/**
	 * Whether the ATTACH_DATA chooser is used below API 9 too: from API 8 on, where the copy goes
	 * to the public Pictures folder that the media scanner indexes.
	 */
	static boolean needsFallback() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Whether, when no app takes ATTACH_DATA, the system wallpaper picker is tried before the
	 * direct write: below API 9, where that chooser is only reached through needsFallback and the
	 * picker's gallery lists the copy in the Pictures folder.
	 */
	static boolean canUseWallpaperPicker() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}

	/** Opens the system wallpaper picker. */
	static void openWallpaperPicker(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
