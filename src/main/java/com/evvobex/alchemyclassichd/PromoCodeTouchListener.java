/*
 * Acts on release only but returns true for every event, so the view keeps receiving the gesture
 * through to ACTION_UP.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

// Opens the activate promo code dialog (1024).
final class PromoCodeTouchListener implements View.OnTouchListener {
	private final GetMoreScreen screen;

	PromoCodeTouchListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			screen.showDialog(1024);
		}
		return true;
	}
}
