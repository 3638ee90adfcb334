/*
 * Binds PhotoContentActivity to Gallery80639: Up target, asset folder, photo file list and title.
 */
package brasano.makeup.fr.blueyes.app;

/** Shows one photo of Gallery80639. */
public class Gallery80639_Content extends PhotoContentActivity {

	public Gallery80639_Content() {
		super(Gallery80639.class, "Gallery80639/gallery_568601_182190_80639/", R.array.Gallery80639_photo_files,
				R.string.Gallery80639_activity_title);
	}
}
