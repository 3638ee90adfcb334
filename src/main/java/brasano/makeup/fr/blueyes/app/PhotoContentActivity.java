package brasano.makeup.fr.blueyes.app;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the photo at the "index_position" extra of one gallery, under the gallery's title; Up
 * returns to the gallery. Each GalleryNNNNN_Content names its gallery.
 */
public abstract class PhotoContentActivity extends AndromoActivity {

	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	private final Class<?> gallery;
	private final String assetFolder;
	private final int photoFilesId;
	private final int titleId;
	ImageView photo;

	/**
	 * @param assetFolder the folder, ending in "/", that the gallery reads its photos from
	 * @param photoFilesId the gallery's photo_files array
	 */
	PhotoContentActivity(Class<?> gallery, String assetFolder, int photoFilesId, int titleId) {
		this.gallery = gallery;
		this.assetFolder = assetFolder;
		this.photoFilesId = photoFilesId;
		this.titleId = titleId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(titleId);
		String name = getResources().getStringArray(photoFilesId)[getIntent().getIntExtra("index_position", 0)];
		try {
			InputStream in = getAssets().open(assetFolder + name);
			try {
				photo.setImageBitmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setContentView() {
		photo = new ImageView(this);
		setContentView(photo);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(titleId);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[] { gallery.getName() };
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
