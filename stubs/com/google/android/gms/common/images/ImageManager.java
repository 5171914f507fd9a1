/* Stand-in for GMS Base's ImageManager: the real library is not served here. */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images by their address (content, file or resource) through the content resolver and hands
 * them to the listener on the main looper; one that cannot be read comes as null. Members the game
 * calls only.
 */
public final class ImageManager {
	private final Context mContext;

	private ImageManager(Context context) {
		mContext = context;
	}

	/** Told when an image has loaded. */
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		Bitmap bitmap = null;
		// Reads and decodes on the calling thread before loadImage returns, with no cache, whereas
		// Play services' ImageManager loads in the background and caches what it loads.
		try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException | SecurityException e) {
			// not readable: reported as no drawable
		}
		final Drawable drawable = bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoaded(uri, drawable, drawable != null);
			}
		});
	}
}
