/*
 * Logs the tap under "HideAdsInfo" with the screen's tracker, then shows the screen's dialog with
 * id 4096.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

// Explains how the adverts can be removed.
final class HideAdsClickListener implements View.OnClickListener {
	private final GameScreen screen;

	HideAdsClickListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("HideAdsInfo");
		screen.showDialog(4096);
	}
}
