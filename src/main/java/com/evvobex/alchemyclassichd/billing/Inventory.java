/*
 * Map from product id to purchase; adding a purchase whose product id is already present replaces
 * the earlier one.
 */
package com.evvobex.alchemyclassichd.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned, by product id.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Gives null for an id with no purchase.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
