/*
 * Lists the ways a purchase item can be paid for, each with a readable label that getDescription
 * returns.
 */
package com.evvobex.alchemyclassic.legacy.billing;

/**
 * How a purchase item was paid for.
 */
public enum PaymentType {
	GOOGLE_CHECKOUT("Google Play"),
	TAPJOY("Tapjoy"),
	PROMO_CODE("Promo code"),
	POCKET_CHANGE("PocketChange");

	private final String description;

	PaymentType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
