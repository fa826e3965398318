package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.Settings;

/**
 * The like button: asks once; after a Like it opens the page directly.
 */
class FacebookLikeClickListener implements View.OnClickListener {

	private final Alchemy alchemy;

	/**
	 * Opens the like dialog when the Like button has never been pressed.
	 */
	FacebookLikeClickListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(View v) {
		alchemy.trackClick("Facebook like");
		// The flag is set only by the Like button, so "Later" keeps asking. It must be read from
		// the same activity preferences the Like listener writes.
		if (alchemy.getPreferences(Activity.MODE_PRIVATE).getBoolean(Settings.ASK_FB_LIKE_DIALOG_SHOWN, false)) {
			alchemy.openLikePage();
		} else {
			alchemy.showDialog(Alchemy.ASK_FB_LIKE_DLG);
		}
	}
}
