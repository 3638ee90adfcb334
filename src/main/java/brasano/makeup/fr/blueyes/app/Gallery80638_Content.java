/*
 * Binds PhotoContentActivity to Gallery80638: Up target, asset folder, photo file list and title.
 */
package brasano.makeup.fr.blueyes.app;

/** Shows one photo of Gallery80638. */
public class Gallery80638_Content extends PhotoContentActivity {

	public Gallery80638_Content() {
		super(Gallery80638.class, "Gallery80638/gallery_568601_182190_80638/", R.array.Gallery80638_photo_files,
				R.string.Gallery80638_activity_title);
	}
}
