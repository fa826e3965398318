/*
 * Marks a purchase record as the unlock-elements kind; all state and validity come from the
 * parent.
 */
package com.evvobex.alchemyclassic.legacy.billing;

public class UnlockElements extends AlchemyClassicPurchaseItem {

	public UnlockElements(PurchaseItem pPurchaseItem, PaymentType pPaymentType, String pDeviceKey)
	{
		super(pPurchaseItem, pPaymentType, pDeviceKey);
	}
}
