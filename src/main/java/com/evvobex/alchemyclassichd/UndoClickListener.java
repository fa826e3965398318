/*
 * Click handler on the game screen that logs the click and asks the game screen to undo a
 * combination.
 */
package com.evvobex.alchemyclassichd;

import android.view.View;

final class UndoClickListener implements View.OnClickListener {
	private final GameScreen screen;

	UndoClickListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("Undo");
		GameScreen.undoCombination(screen);
	}
}
