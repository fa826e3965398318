/*
 * Same steps as PromoLaterListener under the "PromoNo" label: log the tap, then dismiss, with
 * nothing saved.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class PromoNoListener implements DialogInterface.OnClickListener {
	private final GameScreen screen;

	PromoNoListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.trackClick("PromoNo");
		dialog.dismiss();
	}
}
