package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/** Stand-in for GMS Base's ImageManager: the real library is not served here. Members the game calls only. */
public final class ImageManager {

	/** Told when an image has loaded. */
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	public static ImageManager create(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri) {
		throw new UnsupportedOperationException("gap");
	}
}
