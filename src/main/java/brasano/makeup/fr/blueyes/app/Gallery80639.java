/*
 * Shows the bundled gallery photos as a grid of thumbnails and gives each photo a long-press menu
 * to set it as wallpaper or share it, while a tap opens the slide view at that position.
 * PhotoAdapter turns each position into an asset path under the gallery folder and fills the
 * thumbnail through ImageCache. ThumbnailHolder builds the context menu, where the item id is the
 * adapter position and the group id picks the action; onContextItemSelected reads both back.
 * Setting a wallpaper may first ask for storage write permission, parking the position in
 * pendingItemId until onRequestPermissionsResult resumes it. The wallpaperPending flag ties a
 * direct WallpaperManager write to WallpaperReceiver, which shows the success toast.
 */
package brasano.makeup.fr.blueyes.app;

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
import java.io.OutputStream;

public class Gallery80639 extends AndromoActivity {

    /**
     * Static, so every instance shares it; only isParentReachable uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    PhotoAdapter adapter;
    /**
     * Set to 2 just before a permission request; the rationale dialog sends it as the request
     * code, and onRequestPermissionsResult matches case 2.
     */
    int pendingRequestCode;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Adapter position of the photo waiting for the permission answer, so setAsWallpaper can be
     * resumed for the same photo.
     */
    private int pendingItemId;
    /**
     * -1 means not loaded yet; onCreate fills it from AppSettings only in that case.
     */
    int contentId = -1;
    private int unusedIndex = -1;
    /**
     * Worked out once when the activity is built; it gates the menu entry, the menu handler and
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast, or until that call fails.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * thumbSize and columnCount start at 0 and are filled in onCreate; ThumbnailHolder sizes every
     * thumbnail from thumbSize, so holders must be created after onCreate has run.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing; 0 or any other value selects a single-column list.
     */
    private int layoutMode = 1;

    private Uri exportImage(int position, boolean wallpaperMode) {
        File imageFile = null;
        String imagePath = getAssetPath(position);
        if (imagePath != "") {
            String imageName = null;
            String imageExtension = null;
            Uri imageUri = Uri.parse(imagePath);
            if (imageUri != null) {
                // For "Gallery80639/gallery_568601_182190_80639/rose.png" the last segment is
                // "rose.png" and the extension taken from the last dot is ".png".
                imageName = imageUri.getLastPathSegment();
                imageExtension = imageName.substring(imageName.lastIndexOf("."));
                if (wallpaperMode) {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "wallpaper";
                        imageExtension = ".jpg";
                    }
                    else {
                        // The extension is read before the name is replaced, so in wallpaper mode
                        // "rose.png" becomes "wallpaper" plus ".png".
                        imageExtension = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                    }
                }
                else {
                    if (imageName == null || "".equals(imageName)) {
                        imageName = "image";
                        imageExtension = ".jpg";
                    }
                }
                File imageDir = null;
                // From API 8 the public Pictures directory comes from the platform; older releases
                // build the same folder path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Makeup For Blue Eyes");
                }
                else {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Makeup For Blue Eyes");
                }
                // Creates any missing parent folders before uniqueFilePath checks for existing
                // names inside the folder.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                String imageFilePath = imageDir.getAbsolutePath();
                if (imageFilePath != null) {
                    imageFilePath = uniqueFilePath(imageFilePath, imageName, imageExtension);
                }
                if (imageFilePath != null) {
                    imageUri = Uri.parse(imageFilePath);
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }
                }
                else {
                    imageUri = null;
                }
                if (imageFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws IOException, which the catch below handles.
                        copyAssetToFile(getResources().getAssets().openFd(imagePath), imageFile);
                        // Asking the media scanner to index the new file lets gallery apps and
                        // MediaStore see it; setAsWallpaper looks the file up there.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                        return imageUri;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return imageUri;
                    }
                }
                return imageUri;
            }
        }
        return null;
    }

    /**
     * Maps a position to an asset path using the photo_files array; for an entry "p1.jpg" it
     * returns "Gallery80639/gallery_568601_182190_80639/p1.jpg". The position must lie inside that
     * array, and it is taken to line up with the photo_index_files array the adapter shows.
     */
    private String getAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery80639_photo_files);
        String photoPath = "";
        if (photoFiles[position] != photoPath) {
            photoPath = "Gallery80639/gallery_568601_182190_80639/" + photoFiles[position];
        }
        return photoPath;
    }

    private static String uniqueFilePath(String rootPath, String filename, String extension) {
        String requestedFilename = filename + extension;
        File requestedFile = new File(rootPath, requestedFilename);
        int i = 0;
        while (requestedFile.exists()) {
            i++;
            requestedFilename = filename + i + extension;
            requestedFile = new File(rootPath, requestedFilename);
        }
        return "file://" + rootPath + File.separator + requestedFilename;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks, closing both streams in finally. Any
     * IOException is printed and rethrown, so the caller sees the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            int count = -1;
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of stream; only the count bytes actually read are
            // written, so the last partial chunk is copied exactly.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Does nothing unless wallpaperEnabled. From API 9, or when WallpaperFallback.needsFallback(), it
     * exports a copy, finds or creates its MediaStore row and offers a chooser of apps that accept
     * ATTACH_DATA. If none exists, it uses WallpaperFallback or writes the asset through
     * WallpaperManager. On older releases it always writes directly.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.needsFallback()) {
                if (wallpaperEnabled) {
                    String imagePath = getAssetPath(position);
                    if (imagePath != "") {
                        // wallpaperEnabled is true at this point, so the export always uses the
                        // "wallpaper" base name.
                        Uri imageUri = exportImage(position, wallpaperEnabled);
                        Uri contentUri = null;
                        File imageFile = new File(imageUri.getPath());
                        String absolutePath = imageFile.getAbsolutePath();

                        // figure out if exported image is in media database and get its ID
                        Cursor cursor = getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[] { MediaStore.Images.Media._ID },
                                        MediaStore.Images.Media.DATA + "=? ",
                                        new String[] { absolutePath }, null);

                        // A matching row gives a content Uri built from the row id; id 42 yields
                        // EXTERNAL_CONTENT_URI + "/42".
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Images.Media._ID));
                            contentUri = Uri
                                    .withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            "" + id);
                        }
                        else {
                            // The row is inserted only when the exported file is on disk, and it
                            // holds just the DATA path.
                            if (imageFile.exists()) {
                                // insert into database
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absolutePath);
                                contentUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            // ATTACH_DATA with a content Uri lets the user choose what to do with
                            // the image; the grant flags give the chosen app access to that Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent
                                    .createChooser(
                                    intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e) {
                                // Reached when no app handles the chooser intent.
                                if (WallpaperFallback.canUseWallpaperPicker()) {
                                    WallpaperFallback.openWallpaperPicker(this);
                                }
                                else {
                                    try {
                                        if (imagePath != "") {
                                            try {
                                                // The flag is raised before setStream so that the
                                                // wallpaper-changed broadcast that follows produces
                                                // the success toast.
                                                wallpaperPending = true;
                                                InputStream in = getResources().getAssets().open(imagePath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                try {
                                                    manager.setStream(in);
                                                }
                                                finally {
                                                    in.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException e1) {
                                                // Cleared on failure so a later wallpaper change
                                                // made elsewhere does not show a false success
                                                // toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Before API 9 the asset stream goes straight to WallpaperManager, with no copy on
                // external storage and no MediaStore step.
                String imagePath = getAssetPath(position);
                if (imagePath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(imagePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(in);
                        }
                        finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery80639_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is left to navigationHelper with the "material"
        // key.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
     * the action: 1 sets the wallpaper, 3 shares, 2 does nothing. Id -1 and unknown groups go to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        boolean result = true;
        switch (position) {
            case RecyclerView.NO_POSITION: {
                result = super.onContextItemSelected(item);
                break;
            }
            default: {
                switch (item.getGroupId()) {
                    case 1: { // set as wallpaper
                        if (wallpaperEnabled) {
                            pendingRequestCode = 2;
                            pendingItemId = position;
                            // With permission already granted the wallpaper is set at once;
                            // otherwise the request ends in onRequestPermissionsResult, which uses
                            // pendingItemId.
                            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // The platform says when an explanation should come first; then
                                // the request is only sent if the user presses the positive
                                // button.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String message = getString(R.string.file_save_permission_request);
                                    // The same listener serves both buttons; only BUTTON_POSITIVE
                                    // sends the request, any other choice just closes the dialog.
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE: {
                                                    ActivityCompat.requestPermissions(Gallery80639.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                                                    break;
                                                }
                                                default: {
                                                    break;
                                                }
                                            }
                                        }
                                    };
                                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener);
                                    dialogBuilder.create().show();
                                }
                                else {
                                    // Request code 2 matches the case handled in
                                    // onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                                }
                            }
                            else {
                                setAsWallpaper(position);
                            }
                        }
                        break;
                    }
                    case 2: {
                        break;
                    }
                    case 3: { // share photo
                        if (shareEnabled) {
                            Intent shareIntent = null;
                            if (shareEnabled) {
                                // Sharing copies nothing to storage, so it needs no permission;
                                // the asset path is appended to the FileAssetProvider content Uri,
                                // for example
                                // ".../FileAssetProvider/Gallery80639/gallery_568601_182190_80639/p1.jpg".
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/jpeg");
                                String imagePath = getAssetPath(position);
                                if (imagePath != "") {
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.makeup.fr.blueyes.app.provider.FileAssetProvider/" + imagePath));
                                    // Wrapping the send intent in a chooser shows the app picker
                                    // under the share_using title.
                                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                                }
                                else {
                                    shareIntent = null;
                                }
                            }
                            else {
                                shareIntent = null;
                            }
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;
                    }
                    default: {
                        result = super.onContextItemSelected(item);
                        break;
                    }
                }
                break;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        if (contentId == -1) {
            contentId = AppSettings.getContentId(this);
        }
        setToolbarTitle(R.string.Gallery80639_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side. On 1080x1920: min(360, 640) = 360,
            // columns 1080/360 = 3, no round-up, thumbSize stays 360.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            // Rounds the column count up when the width does not divide evenly, then shrinks the
            // thumbnails to fill it. On 1920x1080: thumbSize 360, 1920/360 = 5 < 5.33, so 6
            // columns and thumbSize 1920/6 = 320.
            if (columnCount < ((double) display.getWidth() / thumbSize)) {
                columnCount += 1;
            }
            thumbSize = display.getWidth() / columnCount;
            // Every item has the same square size, so the list size does not depend on item
            // content.
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            if (layoutMode == 1) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
		// Loads the ad into contentAdLayout from the activity layout.
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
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
                // Only a first result of PERMISSION_GRANTED resumes the parked position; a denial
                // or an empty result leaves things as they are.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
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
        // This layout must hold the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
        
    }

    /**
     * Binds one thumbnail per entry of photo_index_files, reading resources through the outer
     * activity.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        int photoArrayRes = R.array.Gallery80639_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private Context context = null;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        public PhotoAdapter(Context context) {
            resources = getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Thumbnails are served by the shared ImageCache instance for this context.
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder tnHolder = (ThumbnailHolder) holder;
            if (tnHolder != null && tnHolder.thumbnail != null) {
                // Uses the same folder prefix as getAssetPath, so position N here and in the menu
                // actions points to the same asset file name.
                String photoFile = "Gallery80639/gallery_568601_182190_80639/" + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(tnHolder.thumbnail, photoFile);
                tnHolder.thumbnail.setTag(photoFile);
                // The view is tagged with its path before the lookup; when the cache returns a
                // bitmap at once it is shown and the tag is cleared, otherwise the tag stays and
                // loadTask is handed to the cache.
                BitmapDrawable bitmap = imageCache.load(photoFile, loadTask);
                if (bitmap != null) {
                    tnHolder.thumbnail.setImageDrawable(bitmap);
                    tnHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with attachToRoot false takes layout params from the parent and leaves
            // attaching the view to RecyclerView.
            View itemView = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView);
        }

        /**
         * Holds one thumbnail, opens the slide view on tap and builds the long-press menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View lineView) {
                super(lineView);
                lineView.setOnClickListener(this);
                // The context menu is registered only when at least one of its actions is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    lineView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)lineView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes each thumbnail a thumbSize square, so the columns fill the screen
                    // width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View view) {
                int position = getAdapterPosition();
                try {
                    // The slide activity is looked up by name; if the class cannot be found the
                    // tap does nothing. CLEAR_TOP reuses an existing instance in the task, and
                    // index_position tells it which photo to show.
                    Class<?> gallery80639SlideActivityClass = Class.forName("brasano.makeup.fr.blueyes.app.Gallery80639_Content");
                    Intent indexSlideIntent = new Intent(Gallery80639.this, gallery80639SlideActivityClass);
                    indexSlideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    indexSlideIntent.putExtra("index_position", position);
                    ActivityLauncher.start(Gallery80639.this, indexSlideIntent);
                }
                catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, with group 1 for wallpaper and group 3
                // for share, which onContextItemSelected reads back.
                int position = getAdapterPosition();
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

    /**
     * Receives every wallpaper-changed broadcast but toasts only when this activity set the
     * wallpaper directly, then clears the flag so one write gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
