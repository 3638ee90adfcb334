/*
 * Tests sharing from a gallery's context menu and the content URI it hands out. The share item is
 * expected to start a chooser around an image/jpeg ACTION_SEND. The stream URI of that send must
 * open to the same bytes as photo_3.jpg. A URI naming an asset that does not exist must fail with
 * FileNotFoundException when opened.
 */
package brasano.makeup.fr.blueyes.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareHandsOutAUriThatOpensThePhoto() throws Exception {
		Gallery80639 gallery = Robolectric.setupActivity(Gallery80639.class);
		// Item id 2 in group 3; the assertions below tie this item to photo_3.jpg.
		RoboMenuItem share = new RoboMenuItem(2);
		share.setGroupId(3);
		gallery.onContextItemSelected(share);

		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		ContentResolver resolver = gallery.getContentResolver();
		// The resolver's type must agree with the type set on the send intent.
		assertEquals("image/jpeg", resolver.getType(stream));
		// Equal bytes show the URI opens the asset itself rather than a re-encoded copy.
		assertArrayEquals(readAll(gallery.getAssets().open("Gallery80639/gallery_568601_182190_80639/photo_3.jpg")),
				readAll(resolver.openInputStream(stream)));
	}

	@Test(expected = FileNotFoundException.class)
	public void uriNamingNoAssetFails() throws Exception {
		// The path after the authority becomes asset Gallery80639/none.jpg, which openFd cannot
		// find.
		Robolectric.setupActivity(Gallery80639.class).getContentResolver().openInputStream(
				Uri.parse("content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/Gallery80639/none.jpg"));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			// readAllBytes on InputStream needs Java 9 or later on the test JVM.
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
