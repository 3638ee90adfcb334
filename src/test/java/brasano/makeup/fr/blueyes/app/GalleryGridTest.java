/*
 * Robolectric tests of the gallery grid: item and column counts, thumbnail size on two screen
 * configurations, and how background thumbnail loads reach the ImageCache and their views.
 * AsyncTask work goes to a paused executor that each test drains with runAll. This lets a test
 * change a view before a ThumbnailLoadTask finishes. setUp also drops the ImageCache singleton, so
 * a thumbnail cached by one test cannot turn another test's load into a hit.
 */
package brasano.makeup.fr.blueyes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

	private final PausedExecutorService loader = new PausedExecutorService();

	@Before
	public void setUp() {
		// From here on, AsyncTask work waits in loader until runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(loader);
		// Set through reflection because the instance lives in a private static field with no
		// reset method.
		ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
	}

	@Test
	public void galleryShowsOneLoadedThumbnailPerPhoto() {
		Gallery80635 gallery = Robolectric.setupActivity(Gallery80635.class);
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
		// Idling the main looper lets the RecyclerView lay out its children before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, recycler.getAdapter().getItemCount());
		assertEquals(3, recycler.getChildCount());
		assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());

		// Runs the queued loads; the following idle then delivers each onPostExecute on the main
		// thread.
		loader.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < recycler.getChildCount(); i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
			// A null tag shows onPostExecute matched the path, set the drawable and cleared the
			// tag.
			assertNull(thumbnail.getTag());
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void evenWidthKeepsAThirdOfTheDisplayPerColumn() {
		// 360 dp at xxhdpi is 1080 px, and 1080 / 3 columns gives 360 px per thumbnail.
		assertGrid(Robolectric.setupActivity(Gallery80636.class), 3, 360);
	}

	@Test
	@Config(qualifiers = "w1000dp-h1500dp-mdpi")
	public void unevenWidthAddsAColumnAndShrinksTheThumbnails() {
		// 1000 dp at mdpi is 1000 px, and the test expects 4 columns of 1000 / 4 = 250 px.
		assertGrid(Robolectric.setupActivity(Gallery80640.class), 4, 250);
	}

	private static void assertGrid(AndromoActivity gallery, int columns, int size) {
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		// This layout width is what ThumbnailLoadTask reads as its target size.
		assertEquals(size, recycler.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void lateThumbnailIsCachedButLeavesARecycledViewAlone() {
		// The activity is built but not set up; it only serves as a Context for the view and
		// cache.
		Gallery80637 gallery = Robolectric.buildActivity(Gallery80637.class).get();
		ImageView view = new ImageView(gallery);
		view.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
		String first = "Gallery80637/gallery_568601_182190_80637/photo_1.jpg";
		ImageCache cache = ImageCache.getInstance(gallery);
		view.setTag(first);
		// A cache miss queues the task on the paused executor and returns null.
		assertNull(cache.load(first, new ThumbnailLoadTask(view, first)));

		BitmapDrawable newer = new BitmapDrawable(gallery.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Moving the tag to another path stands for the view being recycled before the first load
		// finishes.
		view.setTag("Gallery80637/gallery_568601_182190_80637/photo_2.jpg");
		view.setImageDrawable(newer);
		loader.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		// The tag no longer equals the loaded path, so onPostExecute leaves the newer drawable in
		// place.
		assertSame(newer, view.getDrawable());
		// The late result was still cached, so this load hits and queues no task, which the zero
		// count confirms.
		assertNotNull(cache.load(first, new ThumbnailLoadTask(view, first)));
		assertEquals(0, loader.runAll());
	}
}
