/*
 * Callback when an inventory query ends, given its result and the inventory.
 */
package com.evvobex.alchemyclassichd.billing;

public interface QueryInventoryListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
