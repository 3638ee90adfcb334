/*
 * Binds PhotoContentActivity to Gallery80637: Up target, asset folder, photo file list and title.
 */
package brasano.makeup.fr.blueyes.app;

/** Shows one photo of Gallery80637. */
public class Gallery80637_Content extends PhotoContentActivity {

	public Gallery80637_Content() {
		super(Gallery80637.class, "Gallery80637/gallery_568601_182190_80637/", R.array.Gallery80637_photo_files,
				R.string.Gallery80637_activity_title);
	}
}
