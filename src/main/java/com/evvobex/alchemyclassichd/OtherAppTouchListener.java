package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

/**
 * Menu "Get more": opens the store screen or page on touch-up.
 */
class OtherAppTouchListener implements View.OnTouchListener {

	private final Alchemy alchemy;

	OtherAppTouchListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the lift counts, wherever the finger is; true is returned so the lift arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			alchemy.trackClick("Get more");
			alchemy.openMoreApps();
		}
		return true;
	}
}
