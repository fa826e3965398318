/*
 * Static bitmap helpers: decode loads a resource with caller-supplied decoding options, and
 * release frees the bitmap a view shows.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageHelper {
	static Bitmap decode(int resId, Context context, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	// Detaches and recycles the bitmap an image view shows.
	static void release(ImageView view) {
		Drawable d = view.getDrawable();
		// The view lets go of the drawable before the bitmap is recycled, so the view no longer
		// draws it.
		view.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}
}
