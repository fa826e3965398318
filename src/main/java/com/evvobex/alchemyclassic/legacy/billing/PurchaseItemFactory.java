/*
 * Builds purchase items for each payment route. Each item carries the raw key that
 * DeviceKeyGenerator produces for its own item id and this context. LicenseManager calls these
 * methods during invalidatePurchaseCache, and only after a stored record has been confirmed, so
 * the items built here are what the getters hand out. createEmptyItem supplies the invalid
 * placeholder used when nothing is owned.
 */
package com.evvobex.alchemyclassic.legacy.billing;

import android.content.Context;

import com.evvobex.alchemyclassic.legacy.utils.DeviceKeyGenerator;

public class PurchaseItemFactory {

	private Context context;


	public PurchaseItemFactory(Context pContext)
	{
		context = pContext;
	}
	

	public AlchemyClassicPurchaseItem createEmptyItem()
	{
		// With all values null, isValid returns false, which is how "not purchased" is shown to
		// callers.
		return new AlchemyClassicPurchaseItem(null, null, null);
	}

	/*
	 * Google Checkout
	 */

	public RemoveAdvert createRemoveAdvertByGoogle()
	{
		// Ad removal through the store is keyed on the content pack item, so a single stored
		// record grants both this item and the unlock-elements item.
		return new RemoveAdvert(PurchaseItem.UNLOCK_CONTENT_PACK_2, PaymentType.GOOGLE_CHECKOUT, DeviceKeyGenerator.generateKey(PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId(), context));
	}

	public UnlockElements createUnlockElementsByGoogle()
	{
		return new UnlockElements(PurchaseItem.UNLOCK_CONTENT_PACK_2, PaymentType.GOOGLE_CHECKOUT, DeviceKeyGenerator.generateKey(PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId(), context));
	}

	/*
	 * Tapjoy
	 */

	public RemoveAdvert createRemoveAdvertByTapjoy()
	{
		return new RemoveAdvert(PurchaseItem.TAPJOY_VG_REMOVE_ADVERT, PaymentType.TAPJOY, DeviceKeyGenerator.generateKey(PurchaseItem.TAPJOY_VG_REMOVE_ADVERT.getItemId(), context));
	}

	public UnlockElements createUnlockElementsByTapjoy()
	{
		return new UnlockElements(PurchaseItem.TAPJOY_VG_UNLOCK_CONTENT_PACK_2, PaymentType.TAPJOY, DeviceKeyGenerator.generateKey(PurchaseItem.TAPJOY_VG_UNLOCK_CONTENT_PACK_2.getItemId(), context));
	}


	/*
	 * Promo Code
	 */

	public AlchemyClassicPurchaseItem createRemoveAdvertByPromoCode()
	{
		return new RemoveAdvert(PurchaseItem.PROMO_CODE_REMOVE_ADVERT, PaymentType.PROMO_CODE, DeviceKeyGenerator.generateKey(PurchaseItem.PROMO_CODE_REMOVE_ADVERT.getItemId(), context));
	}

	public AlchemyClassicPurchaseItem createUnlockElementsByPromoCode()
	{
		return new RemoveAdvert(PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS, PaymentType.PROMO_CODE, DeviceKeyGenerator.generateKey(PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS.getItemId(), context));
	}

	public AlchemyClassicPurchaseItem createUnlockSmallElementsPackByPromoCode()
	{
		return new RemoveAdvert(PurchaseItem.PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK, PaymentType.PROMO_CODE, DeviceKeyGenerator.generateKey(PurchaseItem.PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK.getItemId(), context));
	}

	/*
	 * Pocket Change
	 */

	public AlchemyClassicPurchaseItem createUnlockElementsByPocketChange()
	{
		// The key here is the unencoded generator output, not the XOR-encoded text kept in
		// preferences.
		return new UnlockElements(PurchaseItem.POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM, PaymentType.POCKET_CHANGE, DeviceKeyGenerator.generateKey(PurchaseItem.POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM.getItemId(), context));
	}
}
