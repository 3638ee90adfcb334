/*
 * Binds PhotoContentActivity to Gallery80640: Up target, asset folder, photo file list and title.
 */
package brasano.makeup.fr.blueyes.app;

/** Shows one photo of Gallery80640. */
public class Gallery80640_Content extends PhotoContentActivity {

	public Gallery80640_Content() {
		super(Gallery80640.class, "Gallery80640/gallery_568601_182190_80640/", R.array.Gallery80640_photo_files,
				R.string.Gallery80640_activity_title);
	}
}
