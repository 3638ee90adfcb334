/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad, and leaves the
 * screen's ad slot empty and out of the way.
 */
package brasano.makeup.fr.blueyes.app;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

final class AdLoader {

	static void load(Activity activity, LinearLayout adLayout) {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
}
