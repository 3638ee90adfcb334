/*
 * Shows the gallery's bundled asset photos as a scrolling grid of square thumbnails, opens a
 * content activity on tap, and offers set-as-wallpaper and share from a long-press context menu.
 * onCreate sizes the thumbnails from the display, builds the grid and PhotoAdapter, and registers
 * a wallpaper-change receiver that onDestroy unregisters. A wallpaper request runs from
 * onContextItemSelected through a storage permission check, or onRequestPermissionsResult, into
 * setAsWallpaper. setAsWallpaper has resolveWallpaperUri copy the asset into the public Pictures
 * folder under a name from uniqueFileUri, then finds or inserts its MediaStore row and offers it
 * to a set-as chooser, or falls back to WallpaperManager. The menu item id carries the adapter
 * position, pendingItemId keeps it across the permission round trip, and wallpaperPending tells
 * the receiver whether to announce success.
 */
package brasano.makeup.fr.blueyes.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class Gallery80640 extends AndromoActivity {

	/**
	 * Created in onCreate only when the layout contains the recycler view, so it stays null
	 * otherwise.
	 */
	PhotoAdapter adapter;
	/**
	 * Set to 2 just before a permission request; onRequestPermissionsResult only acts on code 2.
	 */
	int permissionRequestCode;

    /**
     * Adapter position of the photo chosen for wallpaper, kept so it can still be used after the
     * asynchronous permission result arrives.
     */
    private int pendingItemId;

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper ();

	
	// The numerical id of the current content; -1 until onCreate reads it.
	int contentId = -1;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int lastSelectedIndex = -1;

    /**
     * Read once per instance at construction; it gates both the wallpaper context menu entry and
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;

	/**
	 * Set true only right before WallpaperManager.setStream and cleared on failure, so the
	 * receiver toasts only for wallpaper changes made that way, not for ones made through the
	 * chooser.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Kept in a final field so the same instance registered in onCreate can be passed to
	 * unregisterReceiver in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver ();
	
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
	
	    @Override
	    public final void onReceive(Context context, Intent intent) {
	    	// After the toast the flag is cleared, so a second wallpaper-change broadcast shows
	    	// nothing.
	    	if (wallpaperPending) {
		        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        wallpaperPending = false;
	    	}
	    }
	}
	
	
	private Uri resolveWallpaperUri(int position, boolean isWallpaper) {
		//Extract the image name
		String image = getPhotoPath(position);
		if (image != "") {

		    Uri fileUri = Uri.parse(image);

		    if (fileUri != null) {
			    String fileName = fileUri.getLastPathSegment();
			    // Keeps the dot with the extension, so "photo12.jpg" gives ".jpg", which is
			    // appended to the base name later.
			    String fileType = fileName.substring(fileName.lastIndexOf("."));
			    String baseFileName = fileName;
			    
	            // setAsWallpaper passes wallpaperEnabled here, so copies made for a wallpaper are
	            // named wallpaper.jpg, wallpaper1.jpg and so on, keeping the source extension.
	            if (isWallpaper) {
			    	// Keep the extension, use a fixed base name
	            	baseFileName = "wallpaper";
				    fileType = TextUtils.isEmpty(fileName) ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
	            }
	            else if (TextUtils.isEmpty(fileName)) {
                    baseFileName = "image";
	                fileType = ".jpg";
                }
			    
			    // Create a Uri for the file in the Pictures folder

                File environmentPicturesPath;
            
                // Public Pictures directory lookup is used from API level 8; older devices build
                // the same Pictures path by hand under external storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
        		    environmentPicturesPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Makeup For Blue Eyes");
                } 
                else {
        		    environmentPicturesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Makeup For Blue Eyes");
                }

		        if (!environmentPicturesPath.exists()) {
		        	environmentPicturesPath.mkdirs();
		        }

		        String expectedFileUriAsString = environmentPicturesPath.getAbsolutePath();
		        if (expectedFileUriAsString != null) {
		            expectedFileUriAsString = uniqueFileUri(expectedFileUriAsString, baseFileName, fileType);
			    }

			    File file = null;
			    Uri imageUri = null;
			    if (expectedFileUriAsString != null) {
			        imageUri = Uri.parse(expectedFileUriAsString);
			        if (imageUri != null) {
				        file = new File(imageUri.getPath());
			        }
			    }

			    if (file != null) {
			        AssetFileDescriptor fd;
					try {
						// openFd needs the asset stored uncompressed in the package; otherwise it
						// throws IOException, which the catch below handles.
						fd = getResources().getAssets().openFd(image);
						copyAssetToFile(fd, file);
						// Asks the media scanner to index the new file, so it can get a MediaStore
						// row that setAsWallpaper looks up by its path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
			    }
			    return imageUri;
		    }
		}
		return null;
	}

		
	// Return a unique version of the file name
	private static String uniqueFileUri(String dirName, String fileName, String fileType) {
        String file = fileName + fileType;
        File f = new File(dirName, file);
        int n = 0;
        while (f.exists()) {
            n++;
            file = fileName + n + fileType;
            f = new File(dirName, file);
        }

	    return "file://" + dirName + File.separator + file;
	}


	/**
	 * Streams the asset into the file through an 8192-byte buffer; both streams are closed in
	 * finally, a failure while closing is rethrown at once, and otherwise a read or write failure
	 * is rethrown after closing.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
	   
	    OutputStream output = null;
	    InputStream input = null;
	    IOException localException  = null;
	    
	    try {
	        byte[] data = new byte[8192];
	        input = new BufferedInputStream(assetFd.createInputStream());
	        output = new BufferedOutputStream(new FileOutputStream(file));

	        int read;
	        while ((read = input.read(data)) != -1) {
	        	output.write(data, 0, read);
        }
        // Returning from the try still runs the finally block, so the streams are closed on
        // success too.
        return;
    } catch (IOException e) {
        e.printStackTrace();
        localException = e;
    } finally {
        try {
        	if (input != null) {
        		input.close();
        	}
	        if (output != null) {
	        	output.close();
	        }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
	    // Reached only when the copy failed and closing succeeded; the saved exception is rethrown
	    // so the caller can clean up.
	    if (localException != null) {
	        throw localException;
	    }
	}

	
	/**
	 * Supplies one grid cell per entry of the photo index array and fills each with a thumbnail
	 * through the shared ImageCache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
        
		private ImageCache imageCache = null;
		private Context context;
		private final LayoutInflater inflater;

		int photoIndexResId = R.array.Gallery80640_photo_index_files;

		Resources resources = getResources();
    	/**
    	 * Read once per adapter; adapter positions also index the photo files array in
    	 * getPhotoPath, so both arrays must list the same photos in the same order.
    	 */
    	String[] photoNames = resources.getStringArray(photoIndexResId);
	
    	public PhotoAdapter(Context photoContext) {
    		context = photoContext;
    	    inflater = LayoutInflater.from(context);
    	    imageCache = ImageCache.getInstance(context);
		}

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Asset path of the thumbnail image under the gallery's asset folder.
                String source = "Gallery80640/gallery_568601_182190_80640/" + photoNames[position];

            	ThumbnailLoadTask task = new ThumbnailLoadTask(
            			photoViewHolder.thumbnail, source);

                // The view is tagged with the source it is waiting for; the tag is cleared below
                // when the image is available at once.
                photoViewHolder.thumbnail.setTag(source);

		        // A non-null result is shown immediately; a null result leaves the view unchanged
		        // with its tag still set.
		        BitmapDrawable thumbnail = imageCache.load(source, task);
		        if (thumbnail != null) {
	            	photoViewHolder.thumbnail.setImageDrawable(thumbnail);
	            	photoViewHolder.thumbnail.setTag(null);
		        }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int vtype) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v);
        }

        /**
         * Holds one grid cell, opens the content activity on click and builds the long-press menu.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
           ImageView thumbnail = null;

           public PhotoViewHolder(View vg) {
              super(vg);
              
              vg.setOnClickListener(this);

              // The context menu listener is attached only when at least one of its two actions is
              // enabled.
              if (wallpaperEnabled || shareEnabled) {
                vg.setOnCreateContextMenuListener(this);
              }
              
              thumbnail = (ImageView) vg.findViewById(R.id.thumbnail);
              if (thumbnail != null) {
                  // Square cell of thumbnailSize pixels, which onCreate computes before the
                  // adapter and its holders are created.
                  LinearLayout.LayoutParams layoutParams = 
                      new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                  thumbnail.setLayoutParams(layoutParams);
              }
           }

           @Override
           public final void onClick(View v) {
              // Can be RecyclerView.NO_POSITION (-1) if the item was removed before the click was
              // handled.
              int position = getAdapterPosition();

              Class<?> contentClass = null;
            try {
              // Looked up by name, so a missing content class makes the click do nothing through
              // the catch below.
              contentClass = Class.forName("brasano.makeup.fr.blueyes.app.Gallery80640_Content");
              Intent intent = new Intent(Gallery80640.this, contentClass);
              
              // CLEAR_TOP closes any activities above an existing Gallery80640_Content instead of
              // stacking another copy.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              
              intent.putExtra("index_position", position);
              
              ActivityLauncher.start(Gallery80640.this, intent);
            }
            catch (ClassNotFoundException e) {
              // No content activity available
            }
              
           }

           @Override
           public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
              // The position is stored as the menu item id and the action as the group (FIRST for
              // wallpaper, FIRST + 2 for share); onContextItemSelected reads both back.
              int position = getAdapterPosition();
              
               menu.setHeaderTitle(R.string.photo_context_menu_title);
               if (wallpaperEnabled) {
                   menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
               }
               if (shareEnabled) {
                  menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
               }
           }
        }
        
	}

	protected String getActivityTitleForAnalytics() {
		// Title and type strings reported to analytics for this screen.
		return getString(R.string.Gallery80640_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of the activities that count as this screen's parents.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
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
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Item ids here are adapter positions set in onCreateContextMenu; NO_POSITION means no
		// photo is known, so the item goes to the superclass.
		boolean result = true;

        int itemId = menuItem.getItemId();
        
        if (itemId != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {
                case Menu.FIRST: {
                    if (wallpaperEnabled) {
                        // Storage permission is needed to save the picture
                        permissionRequestCode = 2;
                        pendingItemId = itemId;
                        // Three outcomes: granted already sets the wallpaper now; otherwise a
                        // rationale dialog or a direct request is shown and
                        // onRequestPermissionsResult finishes the work.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                String permissionDescription = getString(R.string.file_save_permission_request);

                                // Shared by both dialog buttons, but only the positive one
                                // requests the permission; cancel just closes the dialog.
                                DialogInterface.OnClickListener okClick =
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery80640.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                permissionRequestCode);
                                                        break;
                                                }
                                            }
                                        };

                                AlertDialog ad = new AlertDialog.Builder(this)
                                .setMessage(permissionDescription)
                                .setPositiveButton(android.R.string.ok, okClick)
                                .setNegativeButton(android.R.string.cancel, okClick)
                                    .create();
                                ad.show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            }
                             
                        }
                        else {
                            // We have permissions
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                }
                // No menu item is added in this group, so a selection here does nothing.
                case Menu.FIRST + 1: { 
                    break; 
                }
                case Menu.FIRST + 2: {
                    if (shareEnabled) {
                        Intent share = null;
                        if (shareEnabled) {
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            // Extract photo name
                            String image = getPhotoPath(itemId);
                            if (image != "") {
                                // The photo is passed through the app's FileAssetProvider
                                // authority with the asset path appended; the type is fixed to
                                // image/jpeg.
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/" + image));
                                // Wrapping in a chooser lets the user pick the target app on each
                                // share.
                                share = Intent.createChooser(share, getString(R.string.share_using));
                            }
                            else {
                                // With an empty photo path nothing is started.
                                share = null;
                            }
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                }
                default: {
                    result = super.onContextItemSelected(menuItem);
                }
                
              }
        }
        else {
            result = super.onContextItemSelected(menuItem);
        }
        
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Register receiver for when a wallpaper is set
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for system wallpaper changes so the receiver can confirm a WallpaperManager
        // update.
        super.registerReceiver(wallpaperChangedReceiver, filter);
        
        // Read the content id once
	    if (contentId == -1) {
	      contentId = AppSettings.getContentId(this);
	    }

        setToolbarTitle(R.string.Gallery80640_activity_title);	    

    	recyclerView = (RecyclerView)findViewById(R.id.recycler);
    	if (recyclerView != null) {				
            //use this setting to improve performance if you know that changes
            //in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
     
            Display display = wm.getDefaultDisplay();                 

            // Picks a square size of a third of the shorter side, then the smallest column count
            // that fills the width: 1000 by 1920 gives 333, 1000/333 = 3 columns, 3 < 3.003 adds
            // one to make 4, and the final size is 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize; // Number of columns
            if (spanCount < (double)display.getWidth() / thumbnailSize) {
                spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // layoutType is 1, so the grid branch runs; 0 and any other value give a single column
            // list.
            switch(layoutType) {
                case 0: 
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default: {
                    layoutManager = new LinearLayoutManager(this);
                }
            }
            
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this);
            
            // Set spacing for grid layout items
            if (layoutType == 1) {
                // Spacing is added only for the grid; the value 4.0F is handed to
                // GridSpacingDecoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            
            // The adapter is created after thumbnailSize is final, so every view holder uses the
            // computed cell size.
            recyclerView.setAdapter(adapter);
    	}

	    // Set up Ad banner

	    AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	
	/**
	 * Zero until onCreate computes it; view holders read it when they are created.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
    /**
     * Fixed at 1, the grid layout.
     */
    private int layoutType = 1;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, since one activity instance owns it.
		super.unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
        super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Code 2 is the storage request made from the wallpaper menu item; other codes go to the
	    // superclass.
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		            setAsWallpaper(pendingItemId);
	            }
	            return;
	        }

	        default: {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The activity is about to become visible.
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The activity is no longer visible.
		super.onStop();
	}
	
	
	  /**
	   * Maps an adapter position to the asset path of the full photo; the position must be within
	   * the photo files array, and an empty entry yields "".
	   */
	  private String getPhotoPath(int position) {
		    String image = "";
		    int resourceId = R.array.Gallery80640_photo_files;
			Resources resources = getResources();
        	String[] photoFiles = resources.getStringArray(resourceId);
		    String fileName = photoFiles[position];
		    if (fileName != "") {

		    		image = "Gallery80640/gallery_568601_182190_80640/" + fileName;
		    }
		    return image;
		}


	  /**
	   * Chooses between handing a MediaStore copy of the photo to a set-as chooser and writing the
	   * asset straight to WallpaperManager, depending on API level and WallpaperFallback.
	   */
	  private void setAsWallpaper(int position) {
		  if (wallpaperEnabled) {
			  // From API level 9, or when the fallback says so, the chooser route is used;
			  // otherwise the asset stream goes directly to the wallpaper service.
			  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.needsFallback()) {
					// Launch gallery to set picture
					if (wallpaperEnabled) {
						// Extract the image name
						String imagePath = getPhotoPath(position);
						if (imagePath != "") {
							// Get temporary image file
							Uri imageUri = resolveWallpaperUri(position, wallpaperEnabled);
                            // The copied file's path is needed to find its MediaStore row.
                            File file = new File(imageUri.getPath());
							String filePath = file.getAbsolutePath();
    
						    // Get Uri suitable for passing to gallery
							Uri contentUri = null;
							String[] projection = new String[] { Images.Media._ID };
						    // Looks up the MediaStore row whose DATA column equals the copied
						    // file's path; since media scanning is asynchronous a row may not
						    // exist yet, so one is inserted when the file exists.
						    Cursor cursor = getContentResolver().query(
						    		Images.Media.EXTERNAL_CONTENT_URI, 
						    		projection, 
						    		Images.Media.DATA + "=? ", 
						    		new String[] { filePath }, 
						    		null);
					        if (cursor != null && cursor.moveToFirst()) {
					            int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
					            // Builds the content Uri by appending the row id, for example
					            // .../images/media/42 for id 42.
					            contentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));				            
					        } else  if (file.exists()) {
				                ContentValues values = new android.content.ContentValues();
				                values.put(Images.Media.DATA, filePath);
				                contentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
					        }
					        if (cursor != null) {
					            cursor.close();
					        }
					        
					        // Without a content Uri no chooser is offered and nothing else
					        // happens.
					        if (contentUri != null) {
						    	// Launch the activity that will let the user set the image as their wallpaper
							    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							    wallpaperIntent.setDataAndType(contentUri, "image/*");
							    wallpaperIntent.putExtra("mimeType", "image/*");
							    // Read and write grants let the chosen app open the image through
							    // the content Uri.
							    wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    
								Intent chooserIntent = Intent.createChooser(wallpaperIntent,
								    getString(R.string.set_as_chooser_title));					    
								chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
								getActivityTitleForAnalytics();
	
								try {
								  startActivity(chooserIntent);					   		    
								}
								catch (ActivityNotFoundException e) {
								if (WallpaperFallback.canUseWallpaperPicker()) {
								    WallpaperFallback.openWallpaperPicker(this);
								}
								else {
									        try {
								    	if (imagePath != "") {
									        InputStream inputStream = null;
	        
									        try {
									            // Set before writing so the receiver can announce
									            // success when the change broadcast arrives; reset
									            // on failure.
									            wallpaperPending = true;
									        	inputStream = getResources().getAssets().open(imagePath);							    		    
	        
									            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									            try {
									                wallpaperManager.setStream(inputStream);
									            } finally {
									                // Closing in finally releases the asset stream even
									                // if setStream throws.
									                inputStream.close();
									            }

									            getActivityTitleForAnalytics();
									        } catch (IOException e2) {
										        wallpaperPending = false;								    	
										        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									        }
								    	}
									} catch(java.lang.NullPointerException ex) {
								        // Do nothing
									}
								}
			        		}
				        }
			        }
			  	}
			  	}
				else {
					// Set the wallpaper using the wallpaper service
					String imagePath = getPhotoPath(position);
					// Same direct write as the last fallback above: flag the pending change,
					// stream the asset to WallpaperManager, and toast on failure.
					if (imagePath != "") {
				        InputStream inputStream = null;
				        
				        try {
				            wallpaperPending = true;
				        	inputStream = getResources().getAssets().open(imagePath);							    		    

				            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				            try {
				                wallpaperManager.setStream(inputStream);
				            } finally {
				                inputStream.close();
				            }

				            getActivityTitleForAnalytics();
				        } catch (IOException e) {
					        // Clearing the flag stops a later unrelated wallpaper change from
					        // showing the success toast.
					        wallpaperPending = false;								    	
					        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				        }
					}
				}
	    	}
		}

}
