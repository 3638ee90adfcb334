/*
 * Binds PhotoContentActivity to Gallery80636: Up target, asset folder, photo file list and title.
 */
package brasano.makeup.fr.blueyes.app;

/** Shows one photo of Gallery80636. */
public class Gallery80636_Content extends PhotoContentActivity {

	public Gallery80636_Content() {
		super(Gallery80636.class, "Gallery80636/gallery_568601_182190_80636/", R.array.Gallery80636_photo_files,
				R.string.Gallery80636_activity_title);
	}
}
