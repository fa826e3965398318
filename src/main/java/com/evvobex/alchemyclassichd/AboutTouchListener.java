/*
 * Records an "About" click and opens Alchemy.INTRO_DLG, but only when the finger lifts.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

/**
 * Menu "About": shows the about dialog on touch-up.
 */
class AboutTouchListener implements View.OnTouchListener {

	private final Alchemy alchemy;

	AboutTouchListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			alchemy.trackClick("About");
			alchemy.showDialog(Alchemy.INTRO_DLG);
		}
		// Every action is consumed, including ACTION_DOWN, so the view keeps getting the gesture
		// until ACTION_UP arrives.
		return true;
	}
}
