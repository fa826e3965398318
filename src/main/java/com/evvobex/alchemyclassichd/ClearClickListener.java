/*
 * Button handler that records a "Clear" click and then resets the game screen's board.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.view.View;

final class ClearClickListener implements View.OnClickListener {
	private final GameScreen screen;

	ClearClickListener(GameScreen screen, Context context) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.trackClick("Clear");
		screen.resetBoard();
	}
}
