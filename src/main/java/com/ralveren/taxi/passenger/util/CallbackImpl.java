/*
 * Connects AsyncImageLoader's callback, which runs on the main thread, to one ImageView.
 */
package com.ralveren.taxi.passenger.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Shows a loaded image in its view. */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {
	private final ImageView imageView;

	public CallbackImpl(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(Drawable imageDrawable) {
		// A failed load (null) leaves the view's current image in place.
		if (imageDrawable != null)
			imageView.setImageDrawable(imageDrawable);
	}
}
