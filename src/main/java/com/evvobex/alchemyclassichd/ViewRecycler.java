package com.evvobex.alchemyclassichd;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Frees a stopped screen's background image.
 */
final class ViewRecycler {

	private ViewRecycler() {
	}

	/**
	 * Drops the view's background; the screens put it back in onStart. Child views keep their
	 * drawables, as the activity shows the same views again on restart.
	 */
	static void recycle(View view) {
		// A null view is ignored.
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			// The drawable is detached from the view before it is dropped, so it no longer calls
			// back into it.
			background.setCallback(null);
			view.setBackground(null);
		}
	}
}
