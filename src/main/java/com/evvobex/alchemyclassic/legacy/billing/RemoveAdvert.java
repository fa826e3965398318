/*
 * Marks a purchase record as the ad-removal kind; all state and validity come from the parent.
 */
package com.evvobex.alchemyclassic.legacy.billing;

public class RemoveAdvert extends AlchemyClassicPurchaseItem {

	public RemoveAdvert(PurchaseItem pPurchaseItem, PaymentType pPaymentType, String pDeviceKey) {
		super(pPurchaseItem, pPaymentType, pDeviceKey);
	}
}
