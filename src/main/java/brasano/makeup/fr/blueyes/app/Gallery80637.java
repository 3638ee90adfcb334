/*
 * Shows the bundled asset photos as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or to share it. onCreate sizes
 * the thumbnails from the display, builds the layout manager and adapter, and registers a receiver
 * for wallpaper-changed broadcasts; onDestroy unregisters it. The wallpaper action checks the
 * storage permission first, and onRequestPermissionsResult resumes it through pendingItemId.
 * setAsWallpaper then either streams the asset into WallpaperManager or copies it to the public
 * pictures folder and hands a MediaStore Uri to another app. The wallpaperSetting flag is shared
 * with the receiver, which shows a success toast only after a direct write started here.
 */
package brasano.makeup.fr.blueyes.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Gallery80637 extends AndromoActivity
{
	/**
	 * Created once in the static block and shared by all instances; isParentReachable asks it
	 * whether upward navigation is possible.
	 */
	private static AndromoActivity.NavigationHelper activityHelper;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoIndexAdapter adapter;
	/**
	 * -1 means no content id has been set yet, so onCreate fills it from AppSettings.
	 */
	int gallery_id = -1;
	private int selectedIndex = -1;

	/**
	 * Gates both the wallpaper context-menu entry and every branch of setAsWallpaper.
	 */
	private boolean canSetWallpaper;
	private boolean canShare;
	/**
	 * True from the moment a direct WallpaperManager write starts until the next wallpaper-changed
	 * broadcast, or until that write fails.
	 */
	private boolean wallpaperSetting;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
	 * the activity, including while it is paused.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/**
	 * Both are computed in onCreate before the adapter exists, because each PhotoViewHolder reads
	 * thumbnailSize when it is created.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing; 0 or any other value selects a vertical list.
	 */
	private int layoutMode = 1;

	static
	{
		activityHelper = new AndromoActivity.NavigationHelper();
	}

	public Gallery80637()
	{
		super();

		// Wallpaper actions are disabled up front on devices WallpaperSupport reports as disabled.
		// This hides the menu entry and makes setAsWallpaper do nothing.
		canSetWallpaper = !WallpaperSupport.isDisabled();

		canShare = true;
		wallpaperSetting = false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery80637_activity_title);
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
		// The "material" key is passed through to the shared helper unchanged.
		return Gallery80637.activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Copies the asset bytes into out_file, overwriting it, in 8 KB chunks until read returns -1.
	 * Errors are printed and rethrown so that copyToGallery can delete the partial file. The
	 * finally block closes whichever streams were opened.
	 */
	private static void copyAsset(AssetFileDescriptor assetFD, File out_file)
			throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		byte[] buffer;
		try
		{
			buffer = new byte[8192];
			in = new BufferedInputStream(assetFD.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(out_file));
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
		}
		catch (IOException iox)
		{
			iox.printStackTrace();
			throw iox;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException iox)
			{
				iox.printStackTrace();
				throw iox;
			}
		}
	}

	private static String uniqueFileUri(String dirPath, String filename,
			String extension)
	{
		String nameWithExt = filename + extension;
		File uniqueFile = new File(dirPath, nameWithExt);
		int suffix = 0;
		while (uniqueFile.exists())
		{
			suffix++;
			nameWithExt = filename + suffix + extension;
			uniqueFile = new File(dirPath, nameWithExt);
		}

		String fileUrl = "file://" + dirPath + File.separator + nameWithExt;

		return fileUrl;
	}

	private Uri copyToGallery(int itemId, boolean isWallpaper)
	{
		Uri fileUri = null;
		String fileName = "";
		File out_file = null;

		String assetPath = getAssetPath(itemId);

		if (assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);

			if (assetUri != null)
			{
				// The extension runs from the last dot of the last path segment: for "…/rose.png"
				// it is ".png".
				String extension = assetUri.getLastPathSegment();
				int dotPos = extension.lastIndexOf(".");
				extension = extension.substring(dotPos);

				// Wallpaper copies are always named "wallpaper" plus the asset's extension, so
				// repeated use yields wallpaper.png, wallpaper1.png and so on. Other copies start
				// from the asset's own last segment.
				if (isWallpaper)
				{
					fileName = "image";

					if (assetUri != null)
					{
						fileName = assetUri.getLastPathSegment();
						if (fileName == null || "".equals(fileName))
						{
							fileName = "wallpaper";
							extension = ".jpg";
						}
						else
						{
							fileName = "wallpaper";
							dotPos = extension.lastIndexOf(".");
							extension = extension.substring(dotPos);
						}
					}
				}
				else
				{
					fileName = "image";

					if (assetUri != null)
					{
						fileName = assetUri.getLastPathSegment();
						if (fileName == null || "".equals(fileName))
						{
							fileName = "image";
							extension = ".jpg";
						}
					}
				}

				File pictureDirectory;

				// getExternalStoragePublicDirectory exists only from Froyo on, so older devices
				// build the Pictures path from the storage root by hand.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				{
					pictureDirectory = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator + "Makeup For Blue Eyes");
				}
				else
				{
					pictureDirectory = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Makeup For Blue Eyes");
				}

				if (!pictureDirectory.exists())
				{
					pictureDirectory.mkdirs();
				}

				String picturePath = pictureDirectory.getAbsolutePath();

				if (picturePath != null)
				{
					picturePath = Gallery80637.uniqueFileUri(picturePath, fileName,
							extension);
				}

				if (picturePath != null)
				{
					fileUri = Uri.parse(picturePath);
					if (fileUri != null)
					{
						out_file = new File(fileUri.getPath());
					}

				} // if (picturePath != null)

				if (out_file != null)
				{
					try
					{
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws IOException, which is handled below.
						AssetFileDescriptor assetFD = getResources()
								.getAssets().openFd(assetPath);
						Gallery80637.copyAsset(assetFD, out_file);

						// Notify the media store
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								fileUri);
						// The scan runs asynchronously, so the MediaStore query in setAsWallpaper
						// may not find the file yet; that method then inserts a row itself.
						sendBroadcast(intent);
					}
					catch (IOException iox)
					{
						iox.printStackTrace();
						out_file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}
		}

		return fileUri;
	}

	/**
	 * Maps an adapter position to a full-size asset path through the photo_files array. An index
	 * outside the array throws, and an empty entry yields "". Thumbnails come from
	 * photo_index_files instead, so the two arrays must line up index by index.
	 */
	private String getAssetPath(int itemId)
	{
		String assetPath = "";

		String[] photo_files = getResources().getStringArray(
				R.array.Gallery80637_photo_files);

		String filename = photo_files[itemId];
		if (filename != "")
		{
			assetPath = "Gallery80637/gallery_568601_182190_80637/" + filename;
		}

		return assetPath;
	}

	/**
	 * The menu item id carries the adapter position and the group id selects the action (1
	 * wallpaper, 3 share), as set up in onCreateContextMenu. Everything else goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = true;

		int itemId = item.getItemId();
		// getAdapterPosition returns NO_POSITION (-1) when the cell was not bound at the moment
		// the menu was built.
		if (itemId != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
				case 1: // Wallpaper context menu entry?
				{
					if (canSetWallpaper)
					{
						// Both values are stored because a permission grant arrives later in
						// onRequestPermissionsResult, which reads pendingItemId.
						permissionRequestCode = 2;
						pendingItemId = itemId;

						// Write access is needed because copyToGallery writes into the public
						// pictures directory; on newer Android versions it has to be granted at
						// run time.
						int permissionCheck = ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (permissionCheck != PackageManager.PERMISSION_GRANTED)
						{
							if (ActivityCompat
									.shouldShowRequestPermissionRationale(
											this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								// Show an explanation to the user *asynchronously*
								// --
								// don't block
								// this thread waiting for the user's response! After
								// the user
								// sees the explanation, try again to request the
								// permission.
								String additionalTextStr = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat
														.requestPermissions(
																Gallery80637.this,
																new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
																permissionRequestCode);
												break;

											default:
												break;
										}
									}
								};

								// Only the OK button requests the permission; Cancel leaves the
								// wallpaper request pending, and nothing further happens.
								new android.support.v7.app.AlertDialog.Builder(this)
										.setMessage(additionalTextStr)
										.setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener).create().show();

							}
							else
							{
								// The literal 2 must match permissionRequestCode and the case in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										2);
							} // if
								// (ActivityCompat.shouldShowRequestPermissionRationale(this,
								// Manifest.permission.WRITE_EXTERNAL_STORAGE))

						}
						else
						{
							setAsWallpaper(pendingItemId);
						} // (permissionCheck != PackageManager.PERMISSION_GRANTED)

					} // if (canSetWallpaper)

					break;
				}

				// No menu entry uses group 2, so this case is never chosen by the menus built
				// here.
				case 2:
				{
					break;
				}

				case 3: // Share context menu entry?
				{
					if (canShare)
					{
						Intent shareIntent = null;

						if (canShare)
						{
							// Sharing sends a content Uri served by the app's FileAssetProvider
							// authority, so nothing is written to storage and no permission is
							// requested. The MIME type is always image/jpeg, whatever the file's
							// extension.
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							String assetPath = getAssetPath(itemId);
							if (assetPath != "")
							{
								shareIntent
										.putExtra(
												android.content.Intent.EXTRA_STREAM,
												Uri.parse("content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/"
														+ assetPath));

								Intent chooser = Intent.createChooser(
										shareIntent,
										getString(R.string.share_using));
								if (chooser != null)
									startActivity(chooser);

							}
						}

					}
					break;
				}

				default:
				{
					result = super.onContextItemSelected(item);

					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registering here rather than in onStart keeps the success toast working while another
		// app is in front applying the wallpaper.
		final IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (gallery_id == -1)
		{
			gallery_id = AppSettings.getContentId(this);
		}

		setToolbarTitle(R.string.Gallery80637_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			// The cell size starts as a third of the shorter side, and the column count is rounded
			// up so that the cells fill the width exactly. Example: 1920x1080 gives
			// min(640,360)=360; 1920/360 is 5.33, so 6 columns; the size becomes 1920/6=320. For
			// 1080x1920 this gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);

			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize)
			{
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;

			// The item count comes from a fixed resource array, so content changes never resize
			// the RecyclerView.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode)
			{
				case 0:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}

				case 1:
				{
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}

				default:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoIndexAdapter(this);
			if (layoutMode == 1)
			{
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this,
						4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout);

	} // public void onCreate(Bundle savedInstanceState)

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Set to 2 by the wallpaper menu action; the rationale dialog's listener reads it when it
	 * requests the permission.
	 */
	int permissionRequestCode;
	/**
	 * Carries the chosen photo's position from the menu action to the permission callback.
	 */
	private int pendingItemId;
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{

					// Resumes the wallpaper request stored before the prompt; a denial simply
					// drops it.
					setAsWallpaper(pendingItemId);

				}
				break;
			}

			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Takes one of two routes. Before Gingerbread, unless WallpaperFallback.needsFallback says
	 * otherwise, the asset is streamed straight into WallpaperManager. In every other case the
	 * photo is copied to the gallery, resolved to a MediaStore Uri and offered through an
	 * ACTION_ATTACH_DATA chooser, with a direct write or the system picker as the last resort.
	 */
	private void setAsWallpaper(int itemId)
	{
		Uri fileUri = null;

		if (canSetWallpaper)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.needsFallback())
			{
				String assetPath = getAssetPath(itemId);
				if (assetPath != "")
				{
					try
					{
						// Set before the write so that the wallpaper-changed broadcast caused by
						// setStream finds it and shows the success toast.
						wallpaperSetting = true;
						AssetManager assets = getResources().getAssets();
						InputStream assetStream = assets.open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(this);
						try
						{
							wallpaperManager.setStream(assetStream);
						}
						finally
						{
							// The inner finally closes the asset stream even when setStream
							// throws.
							assetStream.close();
						}

						getActivityTitleForAnalytics();
					}
					catch (IOException iox)
					{
						wallpaperSetting = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (canSetWallpaper)
				{
					String assetPath = getAssetPath(itemId);

					if (assetPath != "")
					{
						// canSetWallpaper is true here, so the copy is named "wallpaper".
						fileUri = copyToGallery(itemId, canSetWallpaper);

						File fileAsset = new File(fileUri.getPath());

						ContentResolver cr = getContentResolver();
						String path = fileAsset.getAbsolutePath();
						Uri contentUri = null;

						// Looks up the MediaStore row whose DATA column equals the copy's path. If
						// one is found, its _ID becomes the content Uri (id 42 gives
						// …/images/media/42); otherwise a new row holding only the path is
						// inserted, provided the file exists.
						Cursor cursor = cr.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { path }, null);
						if (cursor != null && cursor.moveToFirst())
						{
							int id = cursor
									.getInt(cursor
											.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						}
						else if (fileAsset.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							contentUri = getContentResolver()
									.insert(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
						}
						// Closed after both branches, because the insert branch also runs when the
						// query returned a cursor with no rows.
						if (cursor != null)
							cursor.close();

						if (contentUri != null)
						{
							// The receiving app gets the content Uri with temporary read and write
							// grants. The "mimeType" extra repeats the type for handlers that read
							// it from the extras.
							Intent wallpaperIntent = new Intent(
									Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(contentUri, "image/*");
							wallpaperIntent.putExtra("mimeType", "image/*");
							wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(wallpaperIntent,
									getString(R.string.set_as_chooser_title));
							if (chooser != null)
							{
								// NEW_TASK starts the chooser in a task of its own.
								chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								getActivityTitleForAnalytics();
								try
								{
									// ActivityNotFoundException means no installed app handles
									// ACTION_ATTACH_DATA for images.
									startActivity(chooser);
								}
								catch (android.content.ActivityNotFoundException anf)
								{
									if (WallpaperFallback.canUseWallpaperPicker())
									{
										WallpaperFallback.openWallpaperPicker(this);
									}
									else
									{
										try
										{
											if (assetPath != "")
											{
												try
												{
													// Same direct WallpaperManager write as the
													// pre-Gingerbread branch, including the flag used by
													// the receiver.
													wallpaperSetting = true;
													AssetManager assets = getResources()
															.getAssets();
													InputStream assetStream = assets
															.open(assetPath);
													WallpaperManager wallpaperManager = WallpaperManager
															.getInstance(this);
													try
													{
														wallpaperManager
																.setStream(assetStream);
													}
													finally
													{
														assetStream.close();
													}

													getActivityTitleForAnalytics();
												}
												catch (IOException iox)
												{
													wallpaperSetting = false;
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
											}
										}
										catch (NullPointerException npe)
										{
										}

									}
								} // catch
							} // if (chooser != null)
						} // if (contentUri != null)
					}
				}

			} // if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
				// !WallpaperFallback.needsFallback())

		} // if (canSetWallpaper)

	} // private void setAsWallpaper(int itemId)

	@Override
	protected void setContentView()
	{
		// The layout must provide the recycler and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Produces one square thumbnail cell per entry of photo_index_files and draws images through
	 * the shared ImageCache.
	 */
	public final class PhotoIndexAdapter extends RecyclerView.Adapter
	{
		/**
		 * Routes a tap to the detail screen and a long press to the wallpaper and share menu,
		 * tagging each menu entry with the cell's position.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener,
				View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public PhotoViewHolder(View v)
			{
				super(v);

				v.setOnClickListener(this);

				// No context menu is attached when neither action is available.
				if (canSetWallpaper || canShare)
				{
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					// LinearLayout params assume the thumbnail's parent in index_grid_entry is a
					// LinearLayout; the size is the square cell computed in onCreate.
					LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(thumbParams);
				}
			}

			@Override
			public final void onClick(View v)
			{
				int layoutPosition = getAdapterPosition();

				try
				{
					// The detail activity is looked up by name; if that class is absent, the tap
					// does nothing.
					Class<?> contentClass = Class
							.forName("brasano.makeup.fr.blueyes.app.Gallery80637_Content");
					if (contentClass != null)
					{
						Intent intent = new Intent(Gallery80637.this,
								contentClass);
						if (intent != null)
						{
							// CLEAR_TOP reuses a detail screen already in the task by closing the
							// activities above it, and index_position tells it which photo to
							// show.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("index_position", layoutPosition);
							ActivityLauncher.start(Gallery80637.this, intent);
						}
					}
				}
				catch (ClassNotFoundException cnfe)
				{
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				int layoutPosition = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (canSetWallpaper)
				{
					// The item id stores the position and the group id stores the action, which
					// onContextItemSelected decodes.
					menu.add(1, layoutPosition, 0,
							R.string.photo_context_menu_wallpaper);
				}

				if (canShare)
				{
					menu.add(3, layoutPosition, 0,
							R.string.photo_context_menu_share);
				}

			}
		}

		private ImageCache imageLoader = null;

		private Context context;
		private final LayoutInflater inflater;

		/**
		 * The file list is read once, when the adapter is created, and its length fixes
		 * getItemCount.
		 */
		int indexArrayResId = R.array.Gallery80637_photo_index_files;
		Resources resources = Gallery80637.this.getResources();
		String[] fileNames = resources.getStringArray(indexArrayResId);

		public PhotoIndexAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);

			imageLoader = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount()
		{
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

			if (photoHolder != null)
			{
				if (photoHolder.thumbnail != null)
				{
					// Same asset folder as getAssetPath, but with names from the thumbnail index
					// list.
					String imageUrl = "Gallery80637/gallery_568601_182190_80637/"
							+ fileNames[position];

					ThumbnailLoadTask thumbLoader = new ThumbnailLoadTask(
							photoHolder.thumbnail, imageUrl);

					// The tag records which URL this view is waiting for; it is cleared when the
					// cache returns a drawable right away.
					photoHolder.thumbnail.setTag(imageUrl);
					BitmapDrawable cachedImage = imageLoader.load(imageUrl,
							thumbLoader);
					if (cachedImage != null)
					{
						photoHolder.thumbnail.setImageDrawable(cachedImage);
						photoHolder.thumbnail.setTag(null);
					}
				}
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView,
				int viewType)
		{
			// attachToRoot is false because RecyclerView attaches item views itself.
			View v = LayoutInflater.from(parentView.getContext()).inflate(
					R.layout.index_grid_entry, parentView, false);

			return new PhotoViewHolder(v);
		}

	} // public final class PhotoIndexAdapter extends RecyclerView.Adapter

	/**
	 * Wallpaper-changed broadcasts arrive for any change, so the toast shows only while
	 * wallpaperSetting is true, and the flag is then cleared so that later, unrelated changes stay
	 * silent. The ATTACH_DATA route never sets the flag, so it shows no toast.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperSetting)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperSetting = false;
			}
		}
	} // private final class WallpaperChangedReceiver extends BroadcastReceiver

} // public class Gallery80637 extends AndromoActivity
