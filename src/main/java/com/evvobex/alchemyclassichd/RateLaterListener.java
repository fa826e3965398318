/*
 * Logs the tap and dismisses; unlike RateYesListener and RateNoListener it skips markAnswered, so
 * the stored answer flag stays unset.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

// Asks again at the next milestone.
final class RateLaterListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	RateLaterListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("RateLater");
		dialog.dismiss();
	}
}
