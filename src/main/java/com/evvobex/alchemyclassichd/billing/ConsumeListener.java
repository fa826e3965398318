/*
 * Callback for one consume operation, given the purchase and its result.
 */
package com.evvobex.alchemyclassichd.billing;

public interface ConsumeListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
