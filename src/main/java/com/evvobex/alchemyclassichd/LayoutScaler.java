package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fits screen backgrounds and menu texts to the display.
 */
final class LayoutScaler {

	/**
	 * The short side, in dp, that the base text sizes are made for.
	 */
	private static final float REFERENCE_SHORT_SIDE_DP = 320f;

	private LayoutScaler() {
	}

	/**
	 * The drawable is stretched over the whole root view.
	 */
	static void applyBackground(Activity activity, ViewGroup root, int drawableId) {
		// A layout without a root gets no background.
		if (root != null) {
			root.setBackgroundResource(drawableId);
		}
	}

	/**
	 * Gives the views baseSize (px) grown or shrunk with the display's short side; null views are
	 * skipped.
	 */
	static void applyTextSize(Activity activity, float baseSize, TextView... views) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The short side keeps the size the same in portrait and landscape.
		float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		// E.g. baseSize 20 on a 720 px short side at density 2 (360 dp) gives 20 × 720 / 640 =
		// 22.5 px.
		float size = baseSize * shortSide / (REFERENCE_SHORT_SIDE_DP * metrics.density);
		for (TextView view : views) {
			if (view != null) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}
}
