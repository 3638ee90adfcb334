package brasano.makeup.fr.blueyes.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the layout, shows the title in the action bar and offers Up to
 * the parent screen named by getParentClassNamesArray.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/** Sets the screen's layout; onCreate calls it before the subclass looks up its views. */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && isParentReachable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void setToolbarTitle(int titleId) {
		if (isToolbarEnabled()) {
			setTitle(titleId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Tells whether an activity's parent screen exists in the app. */
	public static class NavigationHelper {

		/**
		 * @param style the navigation style; every screen uses "material"
		 * @return true when the first class named by getParentClassNamesArray is in the app
		 */
		public boolean isParentReachable(AndromoActivity activity, String style) {
			try {
				Class.forName(activity.getParentClassNamesArray()[0]);
				return true;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
	}
}
