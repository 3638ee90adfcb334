/*
 * Binds PhotoContentActivity to Gallery80635: Up target, asset folder, photo file list and title.
 */
package brasano.makeup.fr.blueyes.app;

/** Shows one photo of Gallery80635. */
public class Gallery80635_Content extends PhotoContentActivity {

	public Gallery80635_Content() {
		super(Gallery80635.class, "Gallery80635/gallery_568601_182190_80635/", R.array.Gallery80635_photo_files,
				R.string.Gallery80635_activity_title);
	}
}
