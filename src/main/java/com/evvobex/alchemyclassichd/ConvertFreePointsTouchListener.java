/*
 * Opens the dialog only when the finger lifts. Returning true for every event keeps the gesture
 * coming until that lift.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

// Opens the convert points dialog (64).
final class ConvertFreePointsTouchListener implements View.OnTouchListener {
	private final GetMoreScreen screen;

	ConvertFreePointsTouchListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			screen.showDialog(64);
		}
		return true;
	}
}
