/*
 * Touch handler that shows the view as pressed while the finger is down. On the up event it shows
 * progress and launches the purchase flow for the content pack, with the screen as the result
 * listener.
 */
package com.evvobex.alchemyclassichd;

import android.view.MotionEvent;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;

// Starts the purchase of the content pack.
final class UnlockContentTouchListener implements View.OnTouchListener {
	private final GetMoreScreen screen;

	UnlockContentTouchListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every action other than down clears the pressed state, move and cancel included.
		v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
		// No purchase starts while the billing helper is null.
		if (event.getAction() == MotionEvent.ACTION_UP && screen.billingHelper != null) {
			screen.setProgressVisible(true);
			screen.billingHelper.launchPurchaseFlow(screen, PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId(), GetMoreScreen.PURCHASE_REQUEST_CODE, screen, "");
		}
		return true;
	}
}
