package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

// Stops asking for a rating.
final class RateNoListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	RateNoListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Marked first, so the answer is kept even if dismissing fails.
		markAnswered(screen);
		screen.trackClick("RateNo");
		dialog.dismiss();
	}

	// The key GameScreen reads before showing the rate dialog.
	static void markAnswered(GameScreen screen) {
		// Activity-private preferences of GameScreen, not the common settings; the key must stay
		// spelled as GameScreen reads it.
		SharedPreferences.Editor editor = screen.getPreferences(Activity.MODE_PRIVATE).edit();
		editor.putBoolean("ASK_RATING_DIALOG_SHOWN", true);
		editor.commit();
	}
}
