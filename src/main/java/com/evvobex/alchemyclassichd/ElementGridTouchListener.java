package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

// Follows a drag out of the ribbon; the grid still handles the touch itself.
final class ElementGridTouchListener implements View.OnTouchListener {
	private final GameScreen screen;

	ElementGridTouchListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GameScreen.handleElementGridTouch(screen, event);
		// Returning false leaves the event to the grid, so scrolling and item presses keep
		// working.
		return false;
	}
}
