/*
 * Acts only on ACTION_UP but returns true for all events, so the menu view gets the whole gesture,
 * and the tap is logged before the dialog opens.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

/**
 * Menu "Quick guide": shows the quick-guide dialog on touch-up.
 */
class QuickGuideTouchListener implements View.OnTouchListener {

	private final Alchemy alchemy;

	QuickGuideTouchListener(Alchemy alchemy) {
		this.alchemy = alchemy;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			alchemy.trackClick("Quick guide");
			alchemy.showDialog(Alchemy.QUICK_GUIDE_DLG);
		}
		return true;
	}
}
