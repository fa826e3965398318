package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

// The Tapjoy offer service is not part of this program: shows the cannot-connect dialog (1).
final class TapjoyTouchListener implements View.OnTouchListener {
	private final GetMoreScreen screen;

	TapjoyTouchListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			screen.showDialog(1);
		}
		// Every action is consumed so ACTION_UP arrives, and the dialog opens once per touch.
		return true;
	}
}
