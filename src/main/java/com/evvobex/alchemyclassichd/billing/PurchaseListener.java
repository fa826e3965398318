/*
 * Callback when a purchase flow ends, given its result and the purchase.
 */
package com.evvobex.alchemyclassichd.billing;

public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
