/*
 * Logs "PromoLater" with the game screen's tracker and closes the dialog; it stores nothing.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class PromoLaterListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	PromoLaterListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("PromoLater");
		dialog.dismiss();
	}
}
