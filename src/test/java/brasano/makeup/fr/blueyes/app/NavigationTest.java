/*
 * Walks the main flow: the launcher lists six galleries, tapping the third row starts
 * Gallery80637, which shows its title and an Up arrow. Up then starts MainActivity and finishes
 * the gallery.
 */
package brasano.makeup.fr.blueyes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void launcherOpensTappedGalleryAndUpReturnsToIt() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// MainActivity sets a bare ListView as its content, so it is the content frame's first
		// child.
		ListView list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(6, list.getCount());
		assertEquals("Gallery 3", list.getItemAtPosition(2));

		// Position 2 selects GALLERIES[2], Gallery80637.
		list.performItemClick(null, 2, 2);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Gallery80637.class.getName(), opened.getComponent().getClassName());

		// The intent the tap started is passed in, so the gallery is created as if launched from
		// the list.
		Gallery80637 gallery = Robolectric.buildActivity(Gallery80637.class, opened).setup().get();
		assertEquals("Gallery 3", gallery.getSupportActionBar().getTitle());
		assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Up is handled, and returns true, only when the gallery's parent class name resolves.
		assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}
}
