package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassichd.billing.BillingHelper;
import com.evvobex.alchemyclassichd.billing.BillingResult;

// Billing set up: a failure shows dialog 2, success asks for the owned items.
final class BillingSetupListener implements BillingHelper.SetupFinishedListener {
	private final GetMoreScreen screen;

	BillingSetupListener(GetMoreScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (result.isFailure()) {
			screen.showDialog(2);
			return;
		}
		// The helper may already be gone when setup ends; then no inventory query is made.
		if (screen.billingHelper != null) {
			screen.billingHelper.queryInventoryAsync(screen);
		}
	}
}
