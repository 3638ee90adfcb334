/*
 * Tests setting a photo as wallpaper from a gallery's context menu. Group 1 marks the wallpaper
 * item and the item id gives the photo's position. With WRITE_EXTERNAL_STORAGE granted, the photo
 * is copied into the app's folder under the public Pictures directory and offered through an
 * ACTION_ATTACH_DATA chooser. Without the permission, it is requested with code 2, after a
 * rationale dialog when one is due, and the photo waits for the result. When no activity resolves
 * the chooser, the wallpaper is set directly, with one success toast on the change broadcast.
 */
package brasano.makeup.fr.blueyes.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * Builds a wallpaper item whose id is the photo position; -1 stands for an item with no
	 * position.
	 */
	private static RoboMenuItem wallpaperItem(int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(1);
		return item;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void setAsWallpaperExportsThePhotoAndOffersAChooser() throws Exception {
		// Granted up front so the item exports at once instead of requesting the permission.
		shadowOf(app()).grantPermissions(PERMISSION);
		Gallery80640 gallery = Robolectric.setupActivity(Gallery80640.class);
		// Position 0 maps to photo_1.jpg, as the byte comparison below checks.
		assertTrue(gallery.onContextItemSelected(wallpaperItem(0)));

		File folder = appFolder();
		assertArrayEquals(asset(gallery, "Gallery80640/gallery_568601_182190_80640/photo_1.jpg"),
				Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// A content URI with read and write grant flags lets the receiving app open the copy
		// through the URI.
		assertEquals("content", attach.getData().getScheme());
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		assertEquals(grants, attach.getFlags() & grants);

		// A second export is written under the next free name, wallpaper1.jpg, beside
		// wallpaper.jpg.
		gallery.onContextItemSelected(wallpaperItem(0));
		assertTrue(new File(folder, "wallpaper1.jpg").exists());
	}

	@Test
	public void rationaleDialogAsksAgainOnOk() {
		// Makes the rationale due, so the dialog must come before any permission request.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
		Gallery80638 gallery = Robolectric.setupActivity(Gallery80638.class);
		gallery.onContextItemSelected(wallpaperItem(1));
		// Nothing is requested until the dialog is answered.
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the click runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Code 2 is the request code that onRequestPermissionsResult later matches.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void rationaleDialogCancelAsksNothing() {
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
		Gallery80640 gallery = Robolectric.setupActivity(Gallery80640.class);
		gallery.onContextItemSelected(wallpaperItem(1));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button carries the platform's Cancel label.
		assertEquals(gallery.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(gallery).getLastRequestedPermission());
	}

	@Test
	public void withoutRationaleThePermissionIsRequestedAtOnce() {
		Gallery80635 gallery = Robolectric.setupActivity(Gallery80635.class);
		gallery.onContextItemSelected(wallpaperItem(2));
		// With no rationale due, no dialog is shown at all.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(PERMISSION, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void grantedResultSetsThePendingPhoto() throws Exception {
		Gallery80636 gallery = Robolectric.setupActivity(Gallery80636.class);
		// Without the permission, position 2 waits while the permission is requested; the granted
		// result then exports photo_3.jpg.
		gallery.onContextItemSelected(wallpaperItem(2));
		// Aligns the system's permission state with the GRANTED result delivered next.
		shadowOf(app()).grantPermissions(PERMISSION);
		gallery.onRequestPermissionsResult(2, new String[] { PERMISSION }, new int[] { PackageManager.PERMISSION_GRANTED });

		assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
		File wallpaper = new File(appFolder(), "wallpaper.jpg");
		assertArrayEquals(asset(gallery, "Gallery80636/gallery_568601_182190_80636/photo_3.jpg"), Files.readAllBytes(wallpaper.toPath()));
	}

	@Test
	public void deniedOrEmptyResultDoesNothing() {
		Gallery80637 gallery = Robolectric.setupActivity(Gallery80637.class);
		gallery.onContextItemSelected(wallpaperItem(0));
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Empties the started-activity queue so the check below covers only what the two results
		// start.
		shadowOf(gallery).getNextStartedActivity();
		// Neither a denial nor an empty result, as after an interrupted request, may use the
		// waiting photo.
		gallery.onRequestPermissionsResult(2, new String[] { PERMISSION }, new int[] { PackageManager.PERMISSION_DENIED });
		gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// No folder in Pictures means nothing was exported.
		assertNull(appFolder());
	}

	@Test
	public void withoutAnAppForTheChooserTheWallpaperIsWrittenDirectly() {
		shadowOf(app()).grantPermissions(PERMISSION);
		// With activity checking on, intents no app resolves are refused, which forces the direct
		// WallpaperManager write.
		shadowOf(app()).checkActivities(true);
		Gallery80639 gallery = Robolectric.setupActivity(Gallery80639.class);
		gallery.onContextItemSelected(wallpaperItem(0));
		assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// The toast waits for the wallpaper-changed broadcast rather than the write itself.
		assertEquals(0, ShadowToast.shownToastCount());

		// Two broadcasts are sent, and the count below shows the toast answers only the first.
		for (int i = 0; i < 2; i++) {
			gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemWithoutAPositionGoesToTheSuperclass() {
		shadowOf(app()).grantPermissions(PERMISSION);
		Gallery80636 gallery = Robolectric.setupActivity(Gallery80636.class);
		// An id of -1 names no photo, so the item falls through to the default handling, which
		// returns false.
		assertFalse(gallery.onContextItemSelected(wallpaperItem(-1)));
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	/** The app's folder in the public Pictures folder, or null while there is none. */
	private static File appFolder() {
		// listFiles returns null while the Pictures directory does not exist; the app's folder is
		// taken as its first entry.
		File[] folders = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		return folders == null || folders.length == 0 ? null : folders[0];
	}

	private static byte[] asset(android.content.Context context, String path) throws Exception {
		InputStream in = context.getAssets().open(path);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
