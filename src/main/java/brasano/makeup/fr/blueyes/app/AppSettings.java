package brasano.makeup.fr.blueyes.app;

import android.content.Context;

/** The app's stored settings. */
final class AppSettings {

	/** The numerical id of the current content, or -1 when none is stored. */
	static int getContentId(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getInt("content_id", -1);
	}
}
