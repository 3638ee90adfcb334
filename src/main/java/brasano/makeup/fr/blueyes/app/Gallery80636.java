package brasano.makeup.fr.blueyes.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;

public class Gallery80636 extends AndromoActivity
{
	// Numerical ID of the current content, starts at -1 meaning
	// uninitialized. Initialized in onCreate.
	int contentId = -1;

	// Numerical ID of the current photo index selection.
	private int cachedSelection = -1;

	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	private boolean wallpaperPending = false;

	// The receiver that shows a toast when a requested wallpaper change is done.
	private final BroadcastReceiver wallpaperReceiver =
			new WallpaperReceiver();

	// The ID of the menu item selected by the user for a wallpaper action.
	private int pendingItemId;

	// RequestCode value used to retry a request caught by a permission dialogue.
	int pendingRequestCode;

	// Helper for parent navigation.
	private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();

	// The adapter that provides the list of photos.
	PhotoAdapter adapter;

	// Values for the thumbnail image size and grid item span count.
	private int thumbnailSize = 0;
	private int spanCount = 0;

	// Layout type: 0 is a list, 1 is a grid.
	private int layoutType = 1;

	// The RecyclerView that holds the photo collection.
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Every wallpaper change while this activity is registered arrives here; the flag
			// limits the toast to changes that this activity started.
			if ( wallpaperPending )
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	* Exports the photo asset to the public pictures directory and returns
	* the file URI of the exported image.
	*/
	private Uri exportPhoto(int index, boolean isWallpaper)
	{
		Uri returnUri = null;
		String assetPath = getPhotoAssetPath(index);

		// Comparison is by reference; it works only because getPhotoAssetPath returns the same ""
		// literal when it builds no path.
		if ( assetPath != "" )
		{
			Uri wallpaperUri = Uri.parse(assetPath);

			if ( wallpaperUri != null )
			{
				String filename = wallpaperUri.getLastPathSegment();
				// Throws if the last segment is null, and takes the whole name as the extension
				// when it has no dot, because the null and empty checks below run only after this
				// line.
				String extension = filename.substring(filename.lastIndexOf("."));
				String uriString = null;
				File output = null;

				if ( isWallpaper )
				{
					if ( filename != null && !"".equals(filename) )
					{
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else
				{
					if ( filename == null || "".equals(filename) )
					{
						filename = "image";
						extension = ".jpg";
					}
				}

				File pictureDirectory;

				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				{
					pictureDirectory =
							new File(Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES),
									File.separator + "Makeup For Blue Eyes");
				}
				else
				{
					pictureDirectory =
							new File(Environment.getExternalStorageDirectory() +
									File.separator + "Pictures" + File.separator +
									"Makeup For Blue Eyes");
				}

				if ( !pictureDirectory.exists() )
				{
					pictureDirectory.mkdirs();
				}

				String picturePath = pictureDirectory.getAbsolutePath();

				if ( picturePath != null )
				{
					// The directory path is not null here, so the only way uriString stays null is
					// if this call returns null.
					uriString = uniqueFilePath(picturePath, filename, extension);
				}

				if ( uriString != null )
				{
					returnUri = Uri.parse(uriString);

					if ( returnUri != null )
					{
						output = new File(returnUri.getPath());
					}
				}

				if ( output != null )
				{
					try
					{
						AssetFileDescriptor wallpaperFd =
								getResources().getAssets().openFd(assetPath);
						copyAssetToFile(wallpaperFd, output);

						// Asks the media scanner to index the new file so it appears in gallery
						// apps and in the MediaStore query used when setting a wallpaper.
						Intent intent =
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								returnUri);
						sendBroadcast(intent);
					}
					catch ( IOException ioe )
					{
						ioe.printStackTrace();
						output.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return returnUri;
	}

	private String getPhotoAssetPath(int index)
	{
		String assetPath = "";
		String[] photoFiles =
				getResources().getStringArray(
						R.array.Gallery80636_photo_files);
		String assetName = photoFiles[index];

		// Reference comparison against ""; a name from the resource array is not guaranteed to be
		// this same instance, so this check may not catch an empty entry.
		if ( assetName != "" )
		{
			assetPath = "Gallery80636/gallery_568601_182190_80636/" + assetName;
		}

		return assetPath;
	}

	/**
	* Adapter class implementation for the RecyclerView.
	*/
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context context;
		private ImageCache thumbnailLoader = null;

		// The ID of the string-array resource containing the photo file names.
		int photoIndexArrayId = R.array.Gallery80636_photo_index_files;

		// Access to app resources not defined in this class.
		Resources resources = getResources();

		// String array of photo file names.
		String[] photoFiles = resources.getStringArray(photoIndexArrayId);

		/**
		* This adapter's constructor.
		*
		* @param context The view context (used to access resources).
		*/
		public PhotoAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			thumbnailLoader = ImageCache.getInstance(context);
		}

		// Gets the number of items in the photo list.
		@Override
		public final int getItemCount()
		{
			// Return the length of the photoFiles String array.
			return photoFiles.length;
		}

		// Called by RecyclerView - binds a photo view holder with its data.
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			// Get the view holder.
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

			if ( ( thumbnailHolder != null ) && (thumbnailHolder.thumbnail != null ) )
			{
				// Load the thumbnail image.
				String assetPath = "Gallery80636/gallery_568601_182190_80636/" +
						photoFiles[position];
				ThumbnailLoadTask loadTask =
						new ThumbnailLoadTask(thumbnailHolder.thumbnail,
						assetPath);
				// The tag records the asset this view expects so a late load can be matched to it;
				// it is cleared when the thumbnail comes straight back from the loader.
				thumbnailHolder.thumbnail.setTag(assetPath);
				BitmapDrawable drawable =
						thumbnailLoader.load(assetPath, loadTask);
				if ( drawable != null )
				{
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		// Called by RecyclerView - creates a photo view holder.
		// The holder's view is based on index_grid_entry.xml.
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType)
		{
			// Inflate the view for a photo list entry.
			View vh = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.index_grid_entry, parent, false);

			// Create and return an instance of the ViewHolder subclass.
			return new ThumbnailHolder(vh);
		}

		/**
		* Custom ViewHolder class to hold the thumbnail image and context
		* menu.
		*/
		public final class ThumbnailHolder
				extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			/**
			* This view holder's constructor.
			*
			* @param view The thumbnail view.
			*/
			public ThumbnailHolder(View view)
			{
				// The superclass constructor needs to be called.
				super(view);

				// Add an OnClickListener to launch the gallery view.
				view.setOnClickListener(this);

				// Add a context menu.
				if ( wallpaperEnabled || shareEnabled )
				{
					view.setOnCreateContextMenuListener(this);
				}

				// Get the thumbnail image view.
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

				if ( thumbnail != null )
				{
					// Define the thumbnail's image view size.
					LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(thumbnailParams);
				}
			}

			/**
			* Called when thumbnail is clicked - launches the gallery view.
			*/
			@Override
			public final void onClick(View view)
			{
				// Get the item's position from its view holder.
				int position = this.getAdapterPosition();

				{
					try
					{
						// Launch the content activity for this photo index.
						Class<?> contentActivityClass =
								Class.forName("brasano.makeup.fr.blueyes.app.Gallery80636_Content");
						Intent contentIntent = new Intent(Gallery80636.this,
								contentActivityClass);
						// Launching with CLEAR_TOP reuses an existing content activity in the
						// stack rather than stacking another copy.
						contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						contentIntent.putExtra("index_position",
								position);
						ActivityLauncher.start(Gallery80636.this, contentIntent);
					}
					catch ( ClassNotFoundException cnfe )
					{
						// Content activity not found; nothing to launch.
						return;
					}
				}
			}

			/**
			* Called to create the context menu for image item.
			*/
			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View view,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				// Get the adapter position of the clicked item.
				int position = getAdapterPosition();

				// Set the context menu header.
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

				// Add the set as wallpaper option.
				if ( wallpaperEnabled )
				{
					// The item ID carries the adapter position, which onContextItemSelected later
					// uses as the photo index; the group ID (1 wallpaper, 3 share) selects the
					// action.
					contextMenu.add(1, position, 0,
							R.string.photo_context_menu_wallpaper);
				}

				// Add the share option.
				if ( shareEnabled )
				{
					contextMenu.add(3, position, 0,
							R.string.photo_context_menu_share);
				}
			}
		} // end ThumbnailHolder class
	} // end PhotoAdapter class

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery80636_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Sets up the Photo Index activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Need to call the superclass's method.
		super.onCreate(savedInstanceState);

		IntentFilter filter =
				new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver stays registered for the whole
		// life of the activity.
		registerReceiver(wallpaperReceiver, filter);

		// Initialize the content ID.
		if ( contentId == -1 )
		{
			contentId = AppSettings.getContentId(
					this);
		}

		// Set the activity title in a custom layout's Toolbar, if it exists.
		setToolbarTitle(R.string.Gallery80636_activity_title);

		// Get a reference to the RecyclerView
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if ( recyclerView != null )
		{
			// Get the screen's width and height in pixels.
			Display display =
					((WindowManager) getSystemService(AndromoActivity.WINDOW_SERVICE)).
					getDefaultDisplay();

			// One third of the smaller screen side, so at least three thumbnails fit across.
			// Example: 1080x1920 gives 360, so spanCount is 3 and the size stays 360.
			thumbnailSize = Math.min(
					(display.getWidth() / 3),
					(display.getHeight() / 3));
			spanCount = (display.getWidth() / thumbnailSize);

			// Rounds the span count up when the width is not an exact multiple, so the recomputed
			// size below shrinks thumbnails to fill the row. Example: width 1000, size 333 gives
			// 3.003 so the span becomes 4 and the size 250.
			if ( spanCount < (display.getWidth() / (double) thumbnailSize) )
			{
				spanCount++;
			}

			// Recomputed after rounding up so spanCount columns of this size fill the screen
			// width, give or take integer truncation.
			thumbnailSize = display.getWidth() / spanCount;

			// Improve performance if content won't change the RecyclerView's
			// size. RecyclerView size doesn't depend on the adapter's content.
			recyclerView.setHasFixedSize(true);

			// Use a LayoutManager (provided by RecyclerView).
			switch ( layoutType )
			{
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;

			case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
				break;

			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// Use an Adapter to populate the RecyclerView.
			adapter = new PhotoAdapter(this);

			// Add spacing decorations to a grid view.
			if ( layoutType == 1 )
			{
				recyclerView.addItemDecoration(
						new GridSpacingDecoration(this,
						4.0F));
			}

			// Tell the adapter about the RecyclerView.
			recyclerView.setAdapter(adapter);
		}

		// Set up the ad in the content ad layout.
		AdLoader.load(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	} // end onCreate

	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults)
	{
		switch ( requestCode )
		{
		case 2:
		{
			// If request is cancelled, the result arrays are empty.
			if ( ( grantResults.length > 0 ) &&
					(grantResults[0] == PackageManager.PERMISSION_GRANTED) )
			{
				// Retries the wallpaper action for the photo remembered when permission was
				// requested; a denied or cancelled request does nothing.
				setPhotoAsWallpaper(pendingItemId);
			}
		}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * onStop
	 *
	 * Called when the activity is no longer visible.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * onBackPressed
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * onContextItemSelected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean returnValue =true;
		int groupId = item.getGroupId();
		int currentItemId = item.getItemId();

		// Items whose ID is NO_POSITION are passed to the superclass instead of being treated as a
		// photo position.
		if ( currentItemId != RecyclerView.NO_POSITION )
		{
			switch ( groupId )
			{
			// Group 2 is consumed with no action.
			case 2:
				return true;

			case 1:
				// Set as wallpaper.
				if ( wallpaperEnabled )
				{
					// Request code 2 must match the case in onRequestPermissionsResult, and
					// pendingItemId must be stored before asking so the photo can be set once
					// permission is granted.
					this.pendingRequestCode = 2;
					this.pendingItemId = currentItemId;
					// Check for WRITE_EXTERNAL_STORAGE permission.
					if ( ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED )
					{
						// Request the permission, with an explanation first
						// if one should be shown.
						if ( ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) )
						{
							// Show the user a UI explaining why the permission is needed.
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogListener =
									new DialogInterface.OnClickListener()
							{
								@Override
								public final void onClick(DialogInterface dialog, int which)
								{
									switch ( which )
									{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery80636.this,
												new String[]{
													Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										break;

									default:
										break;
									}
								}
							};

							new AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, dialogListener)
									.setNegativeButton(android.R.string.cancel, dialogListener)
									.create()
									.show();
						}
						else
						{
							// The callback method gets the result of the request.
							ActivityCompat.requestPermissions(this,
									new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingRequestCode);

						}
					}
					else // We have permission.
					{
						setPhotoAsWallpaper(this.pendingItemId);
					}
				} // end if wallpaperEnabled
				break;

			case 3:
				// Share.
				Intent shareIntent = null;

				if ( shareEnabled )
				{
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String assetPath = getPhotoAssetPath(currentItemId);
					if ( assetPath != "" )
					{
						// The file is shared through the app's asset provider URI instead of being
						// exported first, so sharing needs no storage permission.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
								"content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/" +
								assetPath));
						// The activity title to display when sharing.
						String shareTitle =
								Gallery80636.this.getString(R.string.share_using);
						shareIntent = Intent.createChooser(shareIntent,
								shareTitle);
					}
					else
					{
						shareIntent = null;
					}
				}

				if ( shareIntent != null )
				{
					// Share the photo asset.
					startActivity(shareIntent);
				}
				break;

			default:
				returnValue = super.onContextItemSelected(item);
			}
		}
		else
		{
			returnValue = super.onContextItemSelected(item);
		}

		return returnValue;
	}

	/**
	* Gets a unique file path string with respect to the current file list.
	*
	* @param basePath
	*            The directory path.
	* @param baseName
	*            The file name.
	* @param extension
	*            The file extension.
	* @return A unique file URI string.
	*/
	private static String uniqueFilePath(String basePath, String baseName, String extension)
	{
		String uniqueName = baseName + extension;
		int uniqueNumber = 0;
		File uniqueFile = new File(basePath, uniqueName);

		// Appends 1, 2, 3 and so on until the name is free. Example: wallpaper.jpg and
		// wallpaper1.jpg exist, so the result is wallpaper2.jpg.
		while ( uniqueFile.exists() )
		{
			uniqueNumber++;
			uniqueName = baseName + uniqueNumber + extension;
			uniqueFile = new File(basePath, uniqueName);
		}

		return ("file://" + basePath + File.separator + uniqueName);
	}

	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException
	{
		InputStream input = null;
		OutputStream output = null;

		try
		{
			byte[] buf = new byte[8192];
			input = new BufferedInputStream(assetFd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			int len = 0;

			while ( (len = input.read(buf)) != -1 )
			{
				output.write(buf, 0, len);
			}
		}
		catch ( IOException ioe )
		{
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			// Both streams are closed even when copying failed; an exception from a close replaces
			// any copy exception being rethrown.
			try
			{
				if ( input != null )
				{
					input.close();
				}
				if ( output != null )
				{
					output.close();
				}
			}
			catch ( IOException ioe )
			{
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	* Sets the selected photo as the device wallpaper, either directly or
	* through an ATTACH_DATA chooser.
	*
	* @param photoIndex
	*            The index of the current photo, as determined by the relative
	*            adapter view's position.
	*/
	private void setPhotoAsWallpaper(int photoIndex)
	{
		// Initialize a string for the photo asset's resource path.
		String assetPath = "";
		Uri photoUri = null;

		if ( wallpaperEnabled )
		{
			if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
					!WallpaperFallback.needsFallback() )
			{
				assetPath = getPhotoAssetPath(photoIndex);

				if ( assetPath != "" )
				{
					try
					{
						// Lets the receiver report the wallpaper change.
						wallpaperPending = true;
						InputStream wallpaperInputStream =
								getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this)
									.setStream(wallpaperInputStream);
						}
						finally
						{
							wallpaperInputStream.close();
						}
						getActivityTitleForAnalytics();
					}
					catch ( IOException ioe )
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if ( wallpaperEnabled )
				{
					assetPath = getPhotoAssetPath(photoIndex);

					if ( assetPath != "" )
					{
						// Export the wallpaper file to the pictures directory.
						Uri contentWallpaperUri = exportPhoto(photoIndex, wallpaperEnabled);
						// exportPhoto returns null when the asset path is empty or no output file
						// could be named, so this dereference relies on the empty-path check just
						// above.
						File picture = new File(contentWallpaperUri.getPath());
						String picturePath = picture.getAbsolutePath();

						// Look up or add the exported image in the media store
						// to get a content URI for it.
						ContentResolver resolver = getContentResolver();
						Cursor cursor = resolver.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.ImageColumns._ID},
								MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[]{picturePath},
								null);

						// Reuses an existing MediaStore row for the exported path; otherwise a row
						// is inserted only if the export actually wrote the file.
						if ( (cursor != null) && cursor.moveToFirst() )
						{
							// If the image already exists in the ContentProvider,
							// use the existing content URI.
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.MediaColumns._ID));
							photoUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else
						{
							// Add the image directly to the ContentProvider
							// to get a content URI for the existing file.
							if ( picture.exists() )
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.MediaColumns.DATA, picturePath);
								photoUri = resolver.insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if ( cursor != null )
						{
							cursor.close();
						}
						if ( photoUri != null )
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(photoUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							String title = getString(R.string.set_as_chooser_title);

							// Create the intent chooser.
							Intent chooserIntent = Intent.createChooser(intent, title);
							// The chooser is started as a new task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();

							try
							{
								// Start the attach data intent chooser activity.
								startActivity(chooserIntent);
							}
							catch ( ActivityNotFoundException exception )
							{
								// No matching activities. Use fallback code.
								if ( WallpaperFallback.canUseWallpaperPicker() )
								{
									WallpaperFallback.openWallpaperPicker(this);
								}
								else
								{
									try
									{
										if ( assetPath != "" )
										{
											try
											{
												// Lets the receiver report the wallpaper change.
												wallpaperPending = true;
												InputStream wallpaperInputStream =
														getResources().getAssets().open(assetPath);
												try
												{
													WallpaperManager.getInstance(this)
															.setStream(wallpaperInputStream);
												}
												finally
												{
													wallpaperInputStream.close();
												}
												getActivityTitleForAnalytics();
											}
											catch ( IOException ioe )
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									}
									catch ( NullPointerException e )
									{
										// Ignored.
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
