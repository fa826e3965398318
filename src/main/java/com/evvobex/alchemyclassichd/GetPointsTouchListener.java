/*
 * Drives a custom button by raw touch events, handing one pack's item id to the screen's billing
 * helper with the screen as result listener.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;

// Starts the purchase of a points pack.
final class GetPointsTouchListener implements View.OnTouchListener {
	private final GetMoreScreen screen;
	private final TextView button;
	private final PurchaseItem item;

	GetPointsTouchListener(GetMoreScreen screen, TextView button, PurchaseItem item) {
		this.screen = screen;
		this.button = button;
		this.item = item;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The button shows pressed only while the action is DOWN; a MOVE also clears it.
		button.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
		// Without a billing helper a release does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && screen.billingHelper != null) {
			screen.setProgressVisible(true);
			screen.billingHelper.launchPurchaseFlow(screen, item.getItemId(), GetMoreScreen.PURCHASE_REQUEST_CODE, screen, "");
		}
		return true;
	}
}
