package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

// A pressed group shows its name in the status line; releasing lets the progress come back.
final class GroupGalleryTouchListener implements View.OnTouchListener {
	private final GameScreen screen;

	GroupGalleryTouchListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Suppression is only lifted here, on release or cancel; pressing sets it elsewhere.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			screen.setSuppressStatus(false);
		}
		// Returning false leaves scrolling and selection to the gallery itself.
		return false;
	}
}
