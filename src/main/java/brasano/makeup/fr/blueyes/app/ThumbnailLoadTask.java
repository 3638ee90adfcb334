package brasano.makeup.fr.blueyes.app;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an asset off the main thread, scaled down to the thumbnail's size, keeps it in the
 * ImageCache and shows it in the ImageView unless the view's tag has moved on to another path.
 */
final class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView imageView;
	private final String path;
	private final Resources resources;
	private final int size;

	ThumbnailLoadTask(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
		this.resources = imageView.getResources();
		this.size = imageView.getLayoutParams().width;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		AssetManager assets = resources.getAssets();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(assets, options);
			options.inJustDecodeBounds = false;
			// Halve while both sides stay at least the thumbnail size.
			options.inSampleSize = 1;
			while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
					&& options.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			return new BitmapDrawable(resources, decode(assets, options));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(AssetManager assets, BitmapFactory.Options options) throws IOException {
		InputStream in = assets.open(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable == null || drawable.getBitmap() == null) {
			return;
		}
		ImageCache.getInstance(imageView.getContext()).put(path, drawable);
		if (path.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}
