/*
 * Handles the like dialog's positive button; the preference flag it sets in the activity's private
 * preferences is the one FacebookLikeClickListener checks, so later taps open the page without
 * this dialog.
 */
package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.Settings;

/**
 * "Like": awards the bonus once, hides the pulsing hint and opens the page.
 */
class FacebookLikeYesListener implements DialogInterface.OnClickListener {

	private final Alchemy alchemy;

	FacebookLikeYesListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences prefs = alchemy.getPreferences(Activity.MODE_PRIVATE);
		// Checking the flag first keeps a second Like from paying the bonus again.
		if (!prefs.getBoolean(Settings.ASK_FB_LIKE_DIALOG_SHOWN, false)) {
			prefs.edit().putBoolean(Settings.ASK_FB_LIKE_DIALOG_SHOWN, true).commit();
			PointsHelper.awardPoints(alchemy, PointsHelper.RATING_BONUS_AMOUNT, true);
		}
		alchemy.facebookHintView.clearAnimation();
		alchemy.facebookHintView.setVisibility(View.GONE);
		alchemy.openLikePage();
	}
}
