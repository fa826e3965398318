/*
 * Click handler on the game screen that logs the click and then opens the help screen.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

final class TipClickListener implements View.OnClickListener {
	private final GameScreen screen;

	TipClickListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("Tip");
		GameScreen.showHelpScreen(screen);
	}
}
