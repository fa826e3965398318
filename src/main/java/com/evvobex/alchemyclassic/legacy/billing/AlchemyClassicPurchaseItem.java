/*
 * Holds one purchase record made of an item, a payment type and a device key, and decides whether
 * that record counts as an owned purchase. The record is valid only when all three are set and the
 * key is non-empty.
 */
package com.evvobex.alchemyclassic.legacy.billing;

public class AlchemyClassicPurchaseItem {

	private PurchaseItem purchaseItem = null;
	private PaymentType paymentType = null;
	private String deviceKey = null;

	AlchemyClassicPurchaseItem(PurchaseItem pPurchaseItem, PaymentType pPaymentType, String pKey)
	{
		purchaseItem = pPurchaseItem;
		paymentType = pPaymentType;
		deviceKey = pKey;
	}
	
	/**
	 * The factory's empty items pass null for all three values, so they always report false here.
	 */
	public boolean isValid()
	{
		boolean isValid = false;

		if( purchaseItem != null && paymentType != null && deviceKey != null && deviceKey.length() > 0 )
		{
			isValid = true;
		}

		return isValid;
	}
	
	/*
	 * Properties
	 */
	
	public PurchaseItem getPurchaseItem() {
		return purchaseItem;
	}
	public PaymentType getPaymentType() {
		return paymentType;
	}
	public String getDeviceKey() {
		return deviceKey;
	}
}
