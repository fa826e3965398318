/*
 * Touch handler that logs the click and starts the game from the lifting touch only.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

/**
 * Menu "Start": opens the game on touch-up.
 */
class StartTouchListener implements View.OnTouchListener {

	private final Alchemy alchemy;

	StartTouchListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			alchemy.trackClick("Start");
			alchemy.startGame();
		}
		// Returning true for every action, the down event included, keeps the later up event
		// coming to this listener.
		return true;
	}
}
