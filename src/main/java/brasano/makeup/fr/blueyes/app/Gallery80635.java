/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo, set it
 * as wallpaper or share it. onCreate sizes square thumbnails from the display and builds the
 * RecyclerView with ThumbnailAdapter. Each ThumbnailHolder opens a detail activity on tap and
 * builds a context menu whose item id is the adapter position. onContextItemSelected sends that
 * position either to sharing through a content URI or, once the storage permission is held or
 * granted through onRequestPermissionsResult, to setAsWallpaper. setAsWallpaper either streams the
 * asset straight to WallpaperManager or copies it into the public Pictures folder with
 * savePhotoToGallery and offers it to other apps, while the shared wallpaperPending flag lets
 * WallpaperReceiver confirm success.
 */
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
import android.provider.BaseColumns;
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

/**
 * Photo index screen; the base activity supplies the toolbar, navigation and layout hooks that the
 * overrides below fill in.
 */
public class Gallery80635 extends AndromoActivity {
	/**
	 * Static, so it is shared by every instance; only isParentReachable uses it, passing this
	 * activity and the "material" key.
	 */
	private static AndromoActivity.NavigationHelper navigation = new AndromoActivity.NavigationHelper();

    /**
     * Starts at -1 so onCreate can tell whether it still needs a value from AppSettings.
     */
    int galleryId = -1;
    ThumbnailAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int selectedIndex = -1;

    /**
     * Read once, when the activity object is built; it gates the wallpaper menu entry, the group-1
     * handler and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;


    /**
     * Request code handed to requestPermissions from the rationale dialog; it is set to 2 before
     * each request, so the result arrives at case 2 of onRequestPermissionsResult.
     */
    int storagePermissionRequest;
    /**
     * Adapter position of the photo waiting for the storage permission, kept so the permission
     * result can resume setAsWallpaper for it.
     */
    private int pendingItemId;

    /**
     * Raised just before a wallpaper stream is applied and cleared on failure or by
     * WallpaperReceiver, so the success toast only follows a change this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Edge length in pixels of each square thumbnail; it is 0 until onCreate computes it, and each
     * holder reads it when it is created.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 0 selects a vertical list, 1 a grid of columnCount columns with spacing; any other value
     * falls back to the list.
     */
    private int layoutType = 1; // grid


    /**
     * Set the photo at the given index as wallpaper.
     * <p>
     * In addition to setting the photo as wallpaper, a copy of the photo is
     * written to the photo library.</p>
     *
     * @param index an index position for the photo to use as wallpaper
     */
    private void setAsWallpaper(int index) {
        // Nothing happens while wallpaper support is off, whether the call comes from the context
        // menu or from the permission result.
        if (!wallpaperEnabled) {
            return;
        }
        // Below Gingerbread, unless the fallback helper asks otherwise, the asset bytes go
        // straight to WallpaperManager; every other case saves a copy and asks another app to
        // apply it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.needsFallback())
        {
            String photoFile = this.getPhotoAssetPath(
                    index);
            if (photoFile != "") {
                try {
                    // Set before the stream is applied, so the wallpaper-changed broadcast that
                    // follows finds it raised and WallpaperReceiver shows the success toast.
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(photoFile);
                    try {
                        WallpaperManager.getInstance(Gallery80635.this).setStream(is);
                    }
                    finally {
                        // Closed in finally, so the asset stream is released whether or not
                        // setStream throws.
                        is.close();
                    }

                    getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    // Cleared on failure, so a later wallpaper change made elsewhere does not
                    // produce a success toast.
                    wallpaperPending = false;
                    Toast.makeText(Gallery80635.this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            if (!wallpaperEnabled) return;

            String photoFile = this.getPhotoAssetPath(index);
            if (photoFile != "") {
                Uri imageUri = savePhotoToGallery(index, wallpaperEnabled);
                java.io.File file = new java.io.File(imageUri.getPath());
                String path = file.getAbsolutePath();

                Uri idUri = null;
                ContentResolver contentResolver = Gallery80635.this.getContentResolver();
                // Looks up the copy in the MediaStore by its absolute path, so the chooser can be
                // given a content URI instead of a file path.
                Cursor c = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{BaseColumns._ID},
                        MediaStore.MediaColumns.DATA + "=? ",
                        new String[]{path}, null);
                if (c != null && c.moveToFirst()) {
                    int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                    idUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                }
                else if (file.exists()) {
                    // When no row matches yet but the file is on disk, a row holding only its path
                    // is inserted to obtain an id URI.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, path);
                    idUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
                // The cursor is closed on both branches, after its id has been read.
                if (c != null) c.close();

                // If neither a row was found nor the file exists, nothing is offered and no
                // message is shown.
                if (idUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets the user choose an app to apply
                    // the picture; the grant flags pass read and write access to the content URI.
                    Intent intent =
                            new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(idUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent, so the chosen app is started in a
                    // new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException anfe) {
                        // With no app to handle the chooser, the wallpaper picker is tried first;
                        // only when it cannot be used is the asset streamed to WallpaperManager,
                        // as on the old-platform path.
                        if (WallpaperFallback.canUseWallpaperPicker()) {
                            WallpaperFallback.openWallpaperPicker(this);
                        }
                        else {
                            try {
                                if (photoFile != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(photoFile);
                                        try {
                                            WallpaperManager.getInstance(Gallery80635.this).setStream(is);
                                        }
                                        finally {
                                            is.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException fileException) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery80635.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe) {}
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The item id is the adapter position that onCreateContextMenu gave the entry, and the
    	// group id names the action.
    	boolean result = true;
    	
        // get the position of the selected photo
        int selectedPhoto = item.getItemId();
        // NO_POSITION (-1) means the holder had no adapter position when the menu was built, so
        // the item is handed to the base class.
        if (selectedPhoto == RecyclerView.NO_POSITION) {
            result = super.onContextItemSelected(item);
        }
        else {
	        switch (item.getGroupId()) {
	        case 1:
	        	{
	                if (wallpaperEnabled) {
	          		    // The code 2 must match the case in onRequestPermissionsResult, and the
	          		    // position is stored so that handler can finish the job.
	          		    storagePermissionRequest = 2;
	            		pendingItemId = selectedPhoto;
	            		// Without the write-storage permission a request is made, after a
	            		// rationale dialog when the system says one should be shown; with it, the
	            		// wallpaper is set at once.
	            		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	
	            			// Should we show an explanation?
	            			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	            					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            				String message = getString(R.string.file_save_permission_request);
	            		        // Only the OK button requests the permission; Cancel just closes
	            		        // the dialog, and pendingItemId keeps its value until the next
	            		        // wallpaper choice overwrites it.
	            		        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	            		            @Override
	            		            public final void onClick(DialogInterface dialog, int which) {
	            		                switch (which){
	            		                case DialogInterface.BUTTON_POSITIVE:
	            		                	ActivityCompat.requestPermissions(Gallery80635.this,
	            		                			new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
	            		                			storagePermissionRequest);
	            		                    break;

	            	                    default:
	            	                    	break;
	            		                }
	            		            }};
	            		        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
	            		        android.support.v7.app.AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
	            		        dialog.show();
	            			} 
	            			else {
	
	            				// No explanation needed, we can request the permission.
	
	            				ActivityCompat.requestPermissions(this,
	            						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
	            						2);
	            			}
	            		}
	            		else {
	            			setAsWallpaper(pendingItemId);
	            		}
	        		}
	          	}
	          	break;
	
	    		// onCreateContextMenu adds no group-2 item; this case only consumes the event and
	    		// returns true.
	    		case 2:
	    			{
	    		}
	            break;
	
	            case 3:
		            {
		            	if (shareEnabled) {
		            		Intent shareIntent = null;
		            		if (shareEnabled) {
		            			shareIntent = new Intent(Intent.ACTION_SEND);
		            			shareIntent.setType("image/jpeg");
		
		                        // The stream extra is a content URI made of the asset provider's
		                        // authority and this asset path, so the receiving app reads the
		                        // image through that provider rather than from a file on storage.
		                        String photoFile = this.getPhotoAssetPath(selectedPhoto);
		            			if (photoFile != "") {
		            				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/" + photoFile));
		            				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		            			}
		            			else {
		            				// With no asset path there is no intent, so nothing is
		            				// started.
		            				shareIntent = null;
		            			}
		            		}
		            		if (shareIntent != null) {
		            			startActivity(shareIntent);
		                    }
		            	}
		           	}
		            break;
	
	            default:
	            	// Unknown groups go to the base activity, whose answer is returned.
	            	result = super.onContextItemSelected(item);
	            	break;
	        }
        }

        return result;
	}

    /**
     * Builds a path relative to the assets folder by putting the gallery's asset folder before the
     * entry at this position in photo_files. Callers pass adapter positions, which
     * ThumbnailAdapter counts over photo_index_files, so both arrays are indexed by the same
     * numbers; a position outside photo_files throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        String path = "";

        String[] assetFiles = getResources().getStringArray(
                R.array.Gallery80635_photo_files);
        if (assetFiles[position] != "") {
            path = "Gallery80635/gallery_568601_182190_80635/" + assetFiles[position];
        }
        return path;
    }

    /**
     * Save the photo from the requested index into the photo library.
     *
     * @param index an index position for the photo to save
     * @param useStandardFilename <code>true</code> to store the file as
     * 		"wallpaper", rather than under the asset file name
     * @return a file URI that identifies the saved file
     */
    private Uri savePhotoToGallery(int index, boolean useStandardFilename) {

        // The returned URI names the chosen destination even when the copy then fails; it stays
        // null only when no asset path or destination was found.
        String photoFile = this.getPhotoAssetPath(index);
        Uri fileUri = null;
        if (photoFile != "") {
            // Parsed as a URI only to take its last path segment; a path ending in "/pink.jpg"
            // gives "pink.jpg", and its extension is the text from the last dot, ".jpg".
            Uri assetFileUri = Uri.parse(photoFile);
            if (assetFileUri != null) {
                // e.g. "image.jpg"
                String assetFileName = assetFileUri.getLastPathSegment();
                // e.g. ".jpg"
                String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                String standardFileName = assetFileName;
                String standardFileExtension = assetFileExtension;
                // With useStandardFilename, as setAsWallpaper passes it, the root becomes
                // "wallpaper" and the asset's extension is kept, so pink.jpg is saved as
                // wallpaper.jpg.
                if (useStandardFilename) {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        standardFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                    else {
                        standardFileExtension = ".jpg";
                    }
                    standardFileName = "wallpaper";
                }
                else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        standardFileName = "image";
                        standardFileExtension = ".jpg";
                    }
                }
                File galleryFolder;
                // Froyo and later ask the platform for the public Pictures directory; older
                // releases build the same Pictures path under the external storage root by hand,
                // and both add the app's subfolder.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    galleryFolder = new File(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator +
                                "Makeup For Blue Eyes");
                }
                else {
                    galleryFolder =
                            new File(Environment.getExternalStorageDirectory()
                                     + File.separator + "Pictures"
                                     + File.separator + "Makeup For Blue Eyes");
                }
               	// mkdirs also creates any missing parent folders.
               	if (!galleryFolder.exists()) {
               		galleryFolder.mkdirs();
               	}
               	File newPhoto = null;
               	String photoFolder = galleryFolder.getAbsolutePath();
               	if (photoFolder != null) {
                    String fileUrl = uniqueFileUrl(photoFolder, standardFileName, standardFileExtension);
                    if (fileUrl != null) {
                        fileUri = Uri.parse(fileUrl);
                        if (fileUri != null) {
                        	newPhoto = new File(fileUri.getPath());
                        }
                   	}
               	}

                if (newPhoto != null) {

                	try {
                		// openFd throws an IOException for assets stored compressed in the
                		// package, which lands in the catch below; on success copyStream writes
                		// the bytes out and closes both streams.
                		AssetFileDescriptor afd = getResources().getAssets().openFd(photoFile);
                		copyStream(afd, newPhoto);
                		
                        /*
                         * Inform the media scanner of a new file, so that it can be indexed
                         * as an image.
                         */
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                	}
                    catch (IOException exception) {
                    	// A failed copy is logged, its partial file deleted and the user told. The
                    	// URI is still returned, but it names no file, so nothing is offered.
                    	exception.printStackTrace();
                    	newPhoto.delete();
                    	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  	}
                }
            }
        }

        return fileUri;
    }

    /*
     * Copy contents of an asset to a file.
     * 
     * @param src an asset descriptor for the file to be used as the source of the copy operation.
     * @param dst a file handle for the file to be used as the target of the copy operation.
     * @throws IOException if an I/O error occurs during the copy operation.
     */
    private static void copyStream(AssetFileDescriptor src, File dst)
    throws IOException {
        // Declared outside the try, so finally can close whichever streams were opened before a
        // failure.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // Copies in 8 KiB chunks until read returns -1 at end of stream, writing len bytes
            // each time so a short final chunk is written exactly; a 20,000-byte asset could
            // arrive as 8192, 8192 and 3616 bytes.
            byte[] buf = new byte[8 * 1024];
        	in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            for (int len; (len = in.read(buf)) != -1; ){
                out.write(buf, 0, len);
            }
        }
        catch (IOException exception) {
            // The failure is printed and rethrown, so savePhotoToGallery still sees the
            // IOException and deletes the partial file.
            exception.printStackTrace();
        	throw exception;
        }

        finally{
            // Runs on success and failure; closing the buffered output stream also flushes its
            // last buffered bytes to the file.
            try {
                if(in != null) in.close();
                if(out != null) out.close();
            } 
            catch (IOException exception) {
                exception.printStackTrace();
            	throw exception;
            }
        }
    }

    /**
     * Generate a URL for a file that does not already exist.
     * @param path absolute path of the directory to contain the file
     * @param fileName the 'root' of the file name
     * @param extension the file type extension
     */
    private static String uniqueFileUrl(String path, String fileName, String extension) {
        String uniqueFileName = fileName + extension;
        File imageFile = new File(path, uniqueFileName);
        int appendedValue = 0;
        while (imageFile.exists()) {
        	appendedValue++;
            uniqueFileName = fileName + appendedValue + extension;
            imageFile = new File(path, uniqueFileName);
        }
        return "file://" + path + File.separator + uniqueFileName;
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery80635_activity_title);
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
        // Supplies the base activity with class names read from a string array resource.
        return getResources().
                getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
    	return navigation.isParentReachable(this, "material");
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver listens for the system wallpaper-changed broadcast from creation until
        // destruction, so a change that finishes while this screen is paused still reaches
        // WallpaperReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

        // A gallery id already set is kept. Only the default -1 is replaced from AppSettings.
        if (galleryId == -1) {
        	galleryId = AppSettings.getContentId(this);
        }

        super.setToolbarTitle(R.string.Gallery80635_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            // The full display size in pixels is used, so thumbnails are sized before any layout
            // pass.
            Display display = ((WindowManager) this.getSystemService(
            	Context.WINDOW_SERVICE)).getDefaultDisplay();

            // croquis 3x3
            thumbnailSize = Math.min(display.getWidth() / 3,
            	display.getHeight() / 3);
            // A third of the shorter side gives a starting size, the column count is rounded up to
            // cover the width, and the size is then shrunk to fill the width exactly: 1080x1920
            // gives 360, 3 columns, 360; 1920x1080 gives 360, 5.33 rounded up to 6 columns, then
            // 320.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
            	columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;
            // croquis 3x3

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
            // The adapter is built after thumbnailSize is final, because each holder sizes its
            // image view from it.
            adapter = new ThumbnailAdapter(this);

            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }
        
        // Ads are loaded into the content ad layout whether or not the recycler view was found.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();

        // Matches the registration in onCreate.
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
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Case 2 is the code set in onContextItemSelected; only a grant resumes the stored
		// position, and a denial drops the action with no message.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// permission was granted, continue with pending action
				setAsWallpaper(pendingItemId);
			} else {

				// permission denied		
			}
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}


    /**
     * A {@link BroadcastReceiver} for detecting when wallpaper changes.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
        	// Only changes that follow a wallpaper attempt from this activity are reported, and
        	// clearing the flag limits it to one toast per attempt.
        	if (wallpaperPending) {
	            Toast.makeText(context, R.string.wallpaper_set_successfully,
	                Toast.LENGTH_LONG).show();
	            wallpaperPending = false;
        	}
        }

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
        super.setContentView(R.layout.photo_index_main);
    }
    

    /**
     * Lists one item per name in photo_index_files and fills each thumbnail through ImageCache.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context;
        private java.lang.String[] photoNames;
        Resources resources;

        private ImageCache imageCache = null;

        int photoArrayId = R.array.Gallery80635_photo_index_files;

        public ThumbnailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            resources = Gallery80635.this.getResources();
            photoNames = resources.getStringArray(photoArrayId);

            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null) {
                if (thumbnailHolder.thumbnail != null) {

                    // Thumbnails come from the same asset folder as the full photos, but use the
                    // names from photo_index_files.
                    String photoFileName = "Gallery80635/gallery_568601_182190_80635/" + photoNames[position];

                    ThumbnailLoadTask thumbnailLoader = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photoFileName);
                    // The view is tagged with the path before the cache call; when the cache
                    // returns a drawable at once it is shown and the tag cleared, otherwise the
                    // tag stays and the cache holds the load task built for this view and path.
                    thumbnailHolder.thumbnail.setTag(photoFileName);
                    BitmapDrawable image = imageCache.load(photoFileName, thumbnailLoader);

                    if (image != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(image);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View thumbnailEntryView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(thumbnailEntryView);
        }


        /**
         * Handles tap and long press for one grid entry, reading the entry's current adapter
         * position each time.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            /**
             * Create a holder to display a thumbnail entry
             * in the app's index grid.
             *
             * @param parentView the inflated grid entry view
             */
            public ThumbnailHolder(View parentView) {
                super(parentView);
                parentView.setOnClickListener(this);
                // The context menu is attached only when at least one of its two entries would be
                // added.
                if (wallpaperEnabled || shareEnabled) {
                    parentView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) parentView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each image becomes a thumbnailSize square, a value onCreate computes before
                    // the adapter exists.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition can return NO_POSITION (-1); it is passed on unchanged as the
                // index_position extra.
                int position = this.getAdapterPosition();
                try {
                    // The detail activity is looked up by name at run time, and if the class is
                    // absent the tap does nothing; CLEAR_TOP closes any activities above an
                    // existing instance of it in the task.
                    Class<?> clazz = Class.forName("brasano.makeup.fr.blueyes.app.Gallery80635_Content");
                    Intent intent = new Intent(Gallery80635.this, clazz);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.start(Gallery80635.this, intent);
                }
                catch (ClassNotFoundException ignore) {};
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id and the group names the action, 1 for
                // wallpaper and 3 for share, which onContextItemSelected reads back; a NO_POSITION
                // id sends the item to the base class.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
