/*
 * Starts the given intent's activity on behalf of the activity passed in.
 */
package brasano.makeup.fr.blueyes.app;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
final class ActivityLauncher {

	static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
