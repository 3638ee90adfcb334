/*
 * Checks that tapping the second thumbnail of Gallery80638 starts Gallery80638_Content with
 * index_position 1. It also checks that the content screen takes the gallery's title and shows
 * photo_2.jpg decoded from the gallery's asset folder. Native graphics mode gives decoded bitmaps
 * real pixels, so sameAs compares the images.
 */
package brasano.makeup.fr.blueyes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoContentTest {

	@Test
	public void tapOpensTheTappedPhoto() throws Exception {
		Gallery80638 gallery = Robolectric.setupActivity(Gallery80638.class);
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
		shadowOf(Looper.getMainLooper()).idle();
		// Adapter position 1 is the second photo; as an extra it picks photo_files[1].
		recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

		Intent opened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery80638_Content.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("index_position", -1));

		// Built from the captured intent so onCreate reads the same index_position extra.
		Gallery80638_Content content = Robolectric.buildActivity(Gallery80638_Content.class, opened).setup().get();
		assertEquals("Gallery 4", content.getSupportActionBar().getTitle());
		// The photo field has package access, so the test can read the ImageView that
		// setContentView created.
		Bitmap shown = ((BitmapDrawable) content.photo.getDrawable()).getBitmap();
		Bitmap second = BitmapFactory.decodeStream(
				content.getAssets().open("Gallery80638/gallery_568601_182190_80638/photo_2.jpg"));
		assertTrue(shown.sameAs(second));
	}
}
