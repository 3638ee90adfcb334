/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails and lets the user open,
 * share or set one as the wallpaper. A tap opens the detail activity with the tapped position. A
 * long press builds a context menu whose item id is that position; the share action hands a
 * provider Uri to a chooser. The wallpaper action first asks for storage write access, keeping the
 * position in pendingItemId until the permission result arrives. It then copies the asset into the
 * public Pictures folder, looks up or adds its Media Store entry and offers it to a chooser, with
 * direct WallpaperManager calls as fallbacks. A receiver registered in onCreate and removed in
 * onDestroy reports success only while wallpaperSetPending is set.
 */
package brasano.makeup.fr.blueyes.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery80638 extends AndromoActivity {
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * Set to 2 before asking for storage access; PermissionRationaleListener passes it on, and
	 * onRequestPermissionsResult handles only code 2 itself.
	 */
	int permissionRequestCode;
	ThumbnailAdapter adapter;
	/**
	 * -1 means not yet set; onCreate fills it from AppSettings.
	 */
	int savedIndex = -1;

	/**
	 * Adapter position of the photo chosen for the wallpaper, kept while the permission request
	 * runs.
	 */
	private int pendingItemId;
	private int pendingIndex = -1;
	/**
	 * Read once when the activity is built; it gates the wallpaper menu item, the context menu
	 * listener and setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Raised just before a direct WallpaperManager call and cleared by the receiver, so the
	 * success toast appears only for changes made that way.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Both are computed in onCreate before the adapter exists, because holders read thumbnailSize
	 * when they are created.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing; 0 or any other value gives a single-column list.
	 */
	private int layoutType = 1;
	private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();

	/**
	 * Save a copy of the image to the phone's public Pictures folder.
	 * 
	 * @param index
	 *            position of the photo in the gallery
	 * @param isWallpaper
	 *            if true, use the standard wallpaper name; otherwise use the default (file name of original asset)
	 * @return the Uri for the new file
	 */
	private Uri exportAssetToPictures(int index, boolean isWallpaper) {
		// Stays null when the asset path is empty, and callers then get null back.
		Uri uri = null;
		File target = null;

		String asset = getAssetPath(index);
		if (asset != "") {
			Uri assetUri = Uri.parse(asset);
			if (assetUri != null) {

				String name = assetUri.getLastPathSegment();

				// The extension is the text from the last dot onward, so "rose.png" gives ".png".
				String ext = name.substring(name.lastIndexOf("."));
				if (isWallpaper) {

					// append extension
					if ((name != null) && (!"".equals(name))) {

						// use asset extension if possible
						ext = name.substring(name.lastIndexOf("."));
						// In the wallpaper case the copy is always named "wallpaper" plus the
						// asset's extension, for example wallpaper.png, then wallpaper1.png.
						name = "wallpaper";
					} else {
						name = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if ((name != null) && (!"".equals(name))) {

						// use asset name and extension if possible (do nothing)
					} else {
						name = "image";
						ext = ".jpg";
					}
				}

				// make a folder
				File sharedDirectory;
				// API 8 and later expose the public Pictures folder; older builds assemble the
				// same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					sharedDirectory = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
							+ "Makeup For Blue Eyes");
				} else {
					sharedDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Makeup For Blue Eyes");
				}
				if (!sharedDirectory.exists()) {
					sharedDirectory.mkdirs();
				}

				// write the file
				String destUri = sharedDirectory.getAbsolutePath();

				if (destUri != null) {
					destUri = uniqueFileUri(destUri, name, ext);
				}

				if (destUri != null) {

					uri = Uri.parse(destUri);
					if (uri != null) {
						target = new File(uri.getPath());
					}
				}

				if (target != null) {
					AssetFileDescriptor assetFD;
					try {
						assetFD = getResources().getAssets().openFd(asset);
						copyAsset(assetFD, target);
						// notify the media scanner about the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

					} catch (IOException e) {
						e.printStackTrace();
						// A partly written copy is deleted, but the Uri is still returned, so
						// callers check that the file exists.
						target.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return uri;
	}

	/**
	 * Index into the photo_files array; an out-of-range index throws. A non-empty entry such as
	 * "a.jpg" becomes that file under the gallery's asset folder.
	 */
	private String getAssetPath(final int index) {
		final String[] fileArray = getResources().getStringArray(R.array.Gallery80638_photo_files);
		if (fileArray[index] != "") {
			return "Gallery80638/gallery_568601_182190_80638/" + fileArray[index];
		} else {
			return "";
		}
	}

	private static String uniqueFileUri(String pathName, String baseName, String extension) {

		File target = null;
		int attempt = 0;
		String tryName = baseName + extension;

		target = new File(pathName, tryName);
		while (target.exists()) {

			// try the next numbered name
			attempt++;
			tryName = baseName + attempt + extension;
			target = new File(pathName, tryName);
		}

		return "file://" + pathName + File.separator + tryName;
	}

	/**
	 * Copy the given asset to a file.
	 * 
	 * @param assetFD
	 *            descriptor of the asset to copy
	 * @param file
	 *            destination file
	 * @throws IOException
	 */
	private static void copyAsset(AssetFileDescriptor assetFD, File file) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Copies in 8 KB chunks until read returns -1; write uses the count actually read so
			// the last partial chunk is not padded.
			final byte b[] = new byte[8192];
			int read;

			in = new BufferedInputStream(assetFD.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging so exportAssetToPictures can delete the target and show the
			// failure toast.
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			// API 9 and later, or devices that WallpaperFallback flags, go through the Media Store
			// and a chooser; older ones set the stream directly.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperFallback.needsFallback()) {

				if (wallpaperEnabled) {

					String asset = getAssetPath(index);
					if (asset != "") {
						// write the file to shared storage
						Uri uri = exportAssetToPictures(index, wallpaperEnabled);
						File file = new File(uri.getPath());

						// get the content Uri to this file in the Media Store
						String absolutePath = file.getAbsolutePath();
						Uri mediaUri = null;
						// Looks up the Media Store row whose DATA column equals the copied file's
						// path, to get a content Uri other apps can open.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
								new String[] { absolutePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							// When the scan has not indexed the file yet, a row is inserted by
							// hand instead.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						// launch an activity for setting the wallpaper
						if (mediaUri != null) {
							// ATTACH_DATA with an image type lets the user pick any app that
							// accepts images, such as a wallpaper setter. The grant flags let that
							// app open the content Uri.
							Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(mediaUri, "image/*");
							wallpaperIntent.putExtra("mimeType", "image/*");
							wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {

								// no compatible Intent handler found
								if (WallpaperFallback.canUseWallpaperPicker()) {

									// use the device-specific workaround
									WallpaperFallback.openWallpaperPicker(this);
								} else {

									try {

										// try setting the wallpaper manually
										if (asset != "") {
											try {
												// The flag must be up before setStream so the
												// WALLPAPER_CHANGED broadcast finds it; it is
												// lowered again on failure.
												wallpaperSetPending = true;
												final InputStream stream = getResources().getAssets().open(asset);
												try {
													WallpaperManager.getInstance(this).setStream(stream);
												} finally {
													stream.close();
												}

												getActivityTitleForAnalytics();
											} catch (IOException e1) {

												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}

									} catch (NullPointerException e2) {

									}
								}
							}
						}
					}
				}
			} else {
				// Older platforms skip the copy and stream the asset straight into
				// WallpaperManager.
				String asset = getAssetPath(index);
				if (asset != "") {
					try {
						wallpaperSetPending = true;
						final InputStream stream = getResources().getAssets().open(asset);
						try {
							WallpaperManager.getInstance(this).setStream(stream);
						} finally {
							stream.close();
						}

						getActivityTitleForAnalytics();
					} catch (IOException e) {

						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Override

	@Override
	protected String getActivityTitleForAnalytics() {

		return getString(R.string.Gallery80638_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {

		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {

		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {

		return false;
	}

	@Override
	protected boolean isParentReachable() {

		return Gallery80638.parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {

		return true;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		// Falls through to the base class when the menu item carries no adapter position.
		if (itemId != RecyclerView.NO_POSITION) {
			// Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
			// accepted but does nothing.
			switch (item.getGroupId()) {

			case 1: // wallpaper
				if (wallpaperEnabled) {
					// This code must match case 2 in onRequestPermissionsResult, which resumes
					// with pendingItemId.
					permissionRequestCode = 2;
					pendingItemId = itemId;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// The rationale dialog only explains; its OK button makes the actual
						// request through PermissionRationaleListener.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// explain why we need to save files to external storage
							String message = getString(R.string.file_save_permission_request);
							final PermissionRationaleListener rationaleListener = new PermissionRationaleListener(this);
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener)
									.create().show();
						} else {

							// request permission
							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					} else {
						// permission already granted
						setAsWallpaper(pendingItemId);
					}
				}
				break;

			case 2:
				break;

			case 3: // share
				if (shareEnabled) {

					Intent intent = null;
					if (shareEnabled) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");

						String asset = getAssetPath(itemId);
						if (asset != "") {
							// direct the output to a share content provider that serves files from the local assets folder
							Uri uri = Uri.parse("content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/" + asset);
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

							intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {

			// not caught
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// listen for wallpaper changes
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (savedIndex == -1) {
			savedIndex = AppSettings.getContentId(this);
		}

		setToolbarTitle(R.string.Gallery80638_activity_title);

		// setup the recycler view
		recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		if (recyclerView != null) {

			// setup column count and size:
			// Find how many columns will be displayed based on display size and approximate desired image size of about 1/3 of display dimensions
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			// Thumbnails target a third of the shorter screen side. With 1920x1080, the target is
			// min(640,360)=360, 1920/360 gives 5 columns, and since 5<5.33 this becomes 6. The
			// size is then 1920/6=320. On a 1080x1920 screen, this gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;

			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;

			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// setup the recycler view adapter
			adapter = new ThumbnailAdapter(this);

			// item padding
			if (layoutType == 1) {
				// Spacing is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		// load native ads into the content ad layout
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.load(this, layout);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsWallpaper(pendingItemId);
			}
			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * The field initialisers read the outer activity's resources. The list comes from
	 * photo_index_files, while actions use photo_files at the same position.
	 */
	public final class ThumbnailAdapter extends RecyclerView.Adapter {
		private ImageCache imageLoader = null;
		private final LayoutInflater inflater;
		int arrayResId = R.array.Gallery80638_photo_index_files;
		Resources resources = getResources();
		String[] photoNames = resources.getStringArray(arrayResId);

		private Context context;

		public ThumbnailAdapter(Context c) {
			super();
			context = c;
			inflater = LayoutInflater.from(c);

			imageLoader = ImageCache.getInstance(c);
		}

		@Override
		public final int getItemCount() {

			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				final String photoPath = "Gallery80638/gallery_568601_182190_80638/" + photoNames[position];

				// a drawable that is available right away is shown directly
				final ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoPath);
				// The view is tagged with its path before the cache lookup. When the cache returns
				// a drawable it is shown at once and the tag cleared; otherwise the view keeps the
				// tag and is left to the task.
				thumbnailHolder.thumbnail.setTag(photoPath);
				BitmapDrawable drawable = imageLoader.load(photoPath, task);

				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with attachToRoot false because the RecyclerView attaches item views
			// itself.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(itemView);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView) {
				super(itemView);

				itemView.setOnClickListener(this);
				// Long press gets a menu only when at least one of its two actions is enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {

					// square thumbnail sized to the column width
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				int position = this.getAdapterPosition();
				Class contentActivityClass;

				// launch detail activity
				try {
					// The detail class is looked up by name; if it is missing the exception is
					// swallowed and the tap does nothing.
					contentActivityClass = Class.forName("brasano.makeup.fr.blueyes.app.Gallery80638_Content");
					Intent intent = new Intent(Gallery80638.this, contentActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail activity receives the adapter position under "index_position".
					intent.putExtra("index_position", position);
					ActivityLauncher.start(Gallery80638.this, intent);
				} catch (ClassNotFoundException e) {

				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes each item's id, and onContextItemSelected uses it
				// to pick the photo.
				int index = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Changes not started by this activity leave the flag down, so they produce no toast.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperSetPending = false;
			}
		}
	}
}
