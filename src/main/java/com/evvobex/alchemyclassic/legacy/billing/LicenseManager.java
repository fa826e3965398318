/*
 * Records bought items in a private SharedPreferences file and turns the stored records into
 * cached purchase items that the game can query. A purchase is stored under its item id as the
 * device key, XORed with a fixed byte string and written out as padded decimal text. Reading
 * recomputes that same text and compares it, so a record written on one device or for another id
 * does not match. invalidatePurchaseCache rebuilds the three static cached items from those
 * records and sets the user's unlocked-elements flag. The getters rebuild the cache lazily, and
 * applyPurchase rebuilds it after each purchase.
 */
package com.evvobex.alchemyclassic.legacy.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.evvobex.alchemyclassichd.R;
import com.evvobex.alchemyclassic.legacy.utils.DeviceKeyGenerator;

public class LicenseManager {

	public static final String SETTINGS_NAME = "PurchaseSettings";

	private static final String TAG = "LicenseManager";

	/**
	 * These static items are shared across callers. They stay null until the first
	 * invalidatePurchaseCache call, and afterwards they always hold at least an empty, invalid
	 * item.
	 */
	private static AlchemyClassicPurchaseItem removeAdvertItem;
	private static AlchemyClassicPurchaseItem unlockElementsItem;
	private static AlchemyClassicPurchaseItem unlockSmallPackElementsItem;

	public static void transactionsRestored(Activity context) {
	}

	/**
	 * Saves items (with device key) in shared prefs
	 * @param pContext
	 * @param pItemId
	 * @param pShowMessage
	 */
	public static void purchaseItem(Activity pContext, String pItemId, boolean pShowMessage) {
		// Only a known item whose managed flag is set is written, so points packs and unknown ids
		// leave the file unchanged.
		SharedPreferences.Editor editor = pContext.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE).edit();

		PurchaseItem item = PurchaseItem.getItem(pItemId);
		if (item != null && item.isManaged()) {
			String keyAsStr = encodeDeviceKey(pContext, pItemId);

			editor.putString(pItemId, keyAsStr);
			if (pShowMessage) {
				try {
					Toast.makeText(pContext, pContext.getResources().getString(R.string.extra_elements_unlocked_alert), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
			}
		}
		// commit runs synchronously even when nothing was put, so the stored record is on disk
		// before applyPurchase rebuilds the cache.
		editor.commit();
	}

	/**
	 * Builds the stored form of the device key for an item
	 */
	private static String encodeDeviceKey(Context pContext, String pItemId) {
		// Both writing and checking go through this method, so any change to the encoding makes
		// every existing record stop matching.
		String deviceKey = DeviceKeyGenerator.generateKey(pItemId, pContext);

		// Perform XOR
		byte[] key = deviceKey.getBytes();
		byte[] secret = "654c82d5-cedb-4529-9a6e-07baf135ced6".getBytes();
		int index = 0;
		// The secret index wraps to 0 at the secret's length, so a key longer than the secret
		// reuses it from the start.
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (key[i] ^ secret[index]);
			index++;
			if (index == secret.length) {
				index = 0;
			}
		}
		return getStringAsBytes(key);
	}

	/**
	 * Tells us if the item is stored with the key of this device
	 */
	private static boolean hasValidKey(Context pContext, String pItemId) {
		SharedPreferences pref = pContext.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE);
		// A missing key means the item was never recorded, so it is not owned.
		if (!pref.contains(pItemId)) {
			return false;
		}
		String stored;
		// savePromoCode writes booleans into the same file, so a key holding a boolean makes
		// getString throw ClassCastException; that case is treated as not owned.
		try {
			stored = pref.getString(pItemId, null);
		} catch (ClassCastException e) {
			return false;
		}
		// Validity holds only when the stored text equals a fresh encoding for this device and
		// this item id.
		return stored != null && stored.equals(encodeDeviceKey(pContext, pItemId));
	}

	/**
	 * Converts byte[] into a string of the byte values, each left-padded with zeros to at least 3 chars
	 */
	private static String getStringAsBytes(byte[] pKeyBytes) {
		// Byte.toString gives signed values from -128 to 127. For example, 7 becomes "007" and 120
		// stays "120", while -5 (two characters) becomes "0-5" and -100 stays "-100".
		StringBuilder keyIdString = new StringBuilder();

		for (byte itemId : pKeyBytes) {
			String itemIdString = Byte.toString(itemId);
			if (itemIdString.length() == 1) {
				keyIdString.append("00");
			}
			if (itemIdString.length() == 2) {
				keyIdString.append("0");
			}
			keyIdString.append(itemIdString);
		}
		return keyIdString.toString();
	}

	public static void removeItem(Context pContext, String pItemId) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE).edit();
		editor.remove(pItemId);
		editor.commit();
	}

	public static void invalidatePurchaseCache(Context pContext) {
		// Everything is first reset to empty and not unlocked, so a removed record is dropped on
		// the next rebuild.
		PurchaseItemFactory factory = new PurchaseItemFactory(pContext);
		removeAdvertItem = factory.createEmptyItem();
		unlockElementsItem = factory.createEmptyItem();
		unlockSmallPackElementsItem = factory.createEmptyItem();
		com.evvobex.alchemyclassic.legacy.Settings.SetUserUnlockedElements(pContext, false);

		// The content pack grants both ad removal and elements, and the early return skips the
		// promo checks. In this branch the small-pack item stays empty.
		if (hasValidKey(pContext, PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId())) {
			removeAdvertItem = factory.createRemoveAdvertByGoogle();
			unlockElementsItem = factory.createUnlockElementsByGoogle();
			com.evvobex.alchemyclassic.legacy.Settings.SetUserUnlockedElements(pContext, true);
			return;
		} else {

			if (hasValidKey(pContext, PurchaseItem.PROMO_CODE_REMOVE_ADVERT.getItemId())) {
				removeAdvertItem = factory.createRemoveAdvertByPromoCode();
			}
			if (hasValidKey(pContext, PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS.getItemId())) {
				unlockElementsItem = factory.createUnlockElementsByPromoCode();
				com.evvobex.alchemyclassic.legacy.Settings.SetUserUnlockedElements(pContext, true);
			}
			if (hasValidKey(pContext, PurchaseItem.PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK.getItemId())) {
				unlockSmallPackElementsItem = factory.createUnlockSmallElementsPackByPromoCode();
				com.evvobex.alchemyclassic.legacy.Settings.SetUserUnlockedElements(pContext, true);
			}
			// This check comes last, so when both records exist the Pocket Change item replaces
			// the promo unlock-elements item.
			if (hasValidKey(pContext, PurchaseItem.POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM.getItemId())) {
				unlockElementsItem = factory.createUnlockElementsByPocketChange();
				com.evvobex.alchemyclassic.legacy.Settings.SetUserUnlockedElements(pContext, true);
			}
		}

		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion > 3) {
		}

	}

	/*
	 * Remove Advert
	 */

	public static AlchemyClassicPurchaseItem getRemoveAdvertItem(Context pContext) {
		// The cache is rebuilt only while the field is null, which is only before the first
		// rebuild; after that, fresh data needs an explicit invalidatePurchaseCache.
		if (removeAdvertItem == null) {
			invalidatePurchaseCache(pContext);
		}
		return removeAdvertItem;
	}

	/*
	 * Unlock Elements
	 */

	public static AlchemyClassicPurchaseItem getUnlockElementsItem(Context pContext) {
		if (unlockElementsItem == null) {
			invalidatePurchaseCache(pContext);
		}
		return unlockElementsItem;
	}

	/**
	 * Save promo code (used by user)
	 * @param pContext
	 * @param pPromoCode
	 */
	public static void savePromoCode(Context pContext, String pPromoCode) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE).edit();
		// The promo code itself is the key, stored as a boolean, unlike item records, which are
		// stored as encoded strings.
		editor.putBoolean(pPromoCode, true);
		editor.commit();
	}

	/**
	 * Tells us if the promo code has been used
	 * @param pContext
	 * @param pPromoCode
	 * @return
	 */
	public static boolean isPromoCodeUsed(Context pContext, String pPromoCode) {
		SharedPreferences pref = pContext.getSharedPreferences(SETTINGS_NAME, Activity.MODE_PRIVATE);
		return pref.getBoolean(pPromoCode, false);
	}

	public static AlchemyClassicPurchaseItem getPromoCodeState(Context pContext) {
		if (unlockSmallPackElementsItem == null) {
			invalidatePurchaseCache(pContext);
		}
		return unlockSmallPackElementsItem;
	}

	/**
	 * Records a bought managed item and pays a bought points pack
	 */
	public static void applyPurchase(Activity pContext, String pItemId) {
		// The order matters: the record is stored first, then points are awarded for the item,
		// then the cache is rebuilt so the getters see the new purchase.
		purchaseItem(pContext, pItemId, true);
		com.evvobex.alchemyclassic.legacy.PointsHelper.awardPointsByPurchaseItem(pContext, PurchaseItem.getItem(pItemId));
		invalidatePurchaseCache(pContext);
	}

	/**
	 * A premium element is locked while the content pack is not unlocked
	 */
	public static boolean isLocked(com.evvobex.alchemyclassichd.Element element, Context context) {
		// A null element is never locked, and a non-premium element is never locked either.
		return element != null && element.isPremium() && !getUnlockElementsItem(context).isValid();
	}
}
