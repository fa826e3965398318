/*
 * Lists every purchasable item with a numeric id, a string item id that serves as the preferences
 * key and a managed flag. LicenseManager stores records only for managed items, so the four points
 * packs are never recorded. The two getItem methods map store strings or numbers back to constants
 * by checking a fixed chain of comparisons in order.
 */
package com.evvobex.alchemyclassic.legacy.billing;

public enum PurchaseItem {
	UNLOCK_CONTENT_PACK_2 (501, "item_001_unlock_content_pack_2", true), 
	REMOVE_ADV (601, "item_002_remove_adv", true), 

	GET_POINTS_1 (301, "item_011_get_points__1", false), 
	GET_POINTS_2 (302, "item_011_get_points__2", false), 
	GET_POINTS_3 (303, "item_011_get_points__3", false), 
	GET_POINTS_4 (304, "item_011_get_points__4", false), 
	
	TAPJOY_VG_UNLOCK_CONTENT_PACK_2 (701, "Unlock Elements", true), 
	TAPJOY_VG_REMOVE_ADVERT (702, "Remove Advert", true),

	PROMO_CODE_REMOVE_ADVERT (101, "promo_code_remove_advert", true), 
	PROMO_CODE_UNLOCK_ALL_ELEMENTS (201, "promo_code_unlock_all_elements", true), 
	PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK (202, "promo_code_unlock_small_elements_pack", true), 
	/**
	 * GET_POINTS_2 also uses id 302. Because getItem(int) tests this constant first, getItem(302)
	 * returns the combined promo item.
	 */
	PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS (302, "promo_code_unlock_all_elements_and_remove_ad", true), 

	POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM (801, "pocket_change_extra_elements_vg_item", true);
	
	private String itemId;
	private int id;
	private boolean managed;


	PurchaseItem(int pId, String pItemId, boolean isManaged)
	{
		id = pId;
		itemId = pItemId;
		managed = isManaged;
	}

	public String getItemId() {
		return itemId;
	}

	public int getId() {
		return id;
	}
	/**
	 * The setters change the enum constant itself, so a change is seen by every caller for the
	 * life of the process and alters lookups and stored keys.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public boolean isManaged() {
		return managed;
	}

	public void setManaged(boolean managed) {
		this.managed = managed;
	}

	/**
	 * Only the constants named in this chain are matched; any other string, including null,
	 * returns null through the final branch.
	 */
	public static PurchaseItem getItem(String itemId) {
		if (UNLOCK_CONTENT_PACK_2.getItemId().equals(itemId)) {
			return UNLOCK_CONTENT_PACK_2;
		} else if (REMOVE_ADV.getItemId().equals(itemId)) {
			return REMOVE_ADV;
		} 
		
		else if (GET_POINTS_1.getItemId().equals(itemId)) {
			return GET_POINTS_1;
		} else if (GET_POINTS_2.getItemId().equals(itemId)) {
			return GET_POINTS_2;
		} else if (GET_POINTS_3.getItemId().equals(itemId)) {
			return GET_POINTS_3;
		} else if (GET_POINTS_4.getItemId().equals(itemId)) {
			return GET_POINTS_4;
		}
		else if (PROMO_CODE_REMOVE_ADVERT.getItemId().equals(itemId)) {
			return PROMO_CODE_REMOVE_ADVERT;
		} else if (PROMO_CODE_UNLOCK_ALL_ELEMENTS.getItemId().equals(itemId)) {
			return PROMO_CODE_UNLOCK_ALL_ELEMENTS;
		} else if (PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK.getItemId().equals(itemId)) {
			return PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK;
		} else if (PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS.getItemId().equals(itemId)) {
			return PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS;
		} else if (POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM.getItemId().equals(itemId)) {
			return POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM;
		} else {
			// Not ours
			return null;
		}
	}
	
	/**
	 * Lookup by numeric id covers only the promo, points and Pocket Change constants; other ids
	 * return null.
	 */
	public static PurchaseItem getItem(int id) {
		
		if (PROMO_CODE_REMOVE_ADVERT.getId() == id) {
			return PROMO_CODE_REMOVE_ADVERT;
		} else if (PROMO_CODE_UNLOCK_ALL_ELEMENTS.getId() == id) {
			return PROMO_CODE_UNLOCK_ALL_ELEMENTS;
		} else if (PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS.getId() == id) {
			return PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS;
		} else if (PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK.getId() == id) {
			return PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK;
		} else if (GET_POINTS_1.getId() == id) {
			return GET_POINTS_1;
		} else if (GET_POINTS_2.getId() == id) {
			return GET_POINTS_2;
		} else if (GET_POINTS_3.getId() == id) {
			return GET_POINTS_3;
		} else if (GET_POINTS_4.getId() == id) {
			return GET_POINTS_4;
		} else if (POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM.getId() == id) {
			return POCKET_CHANGE_EXTRA_ELEMENTS_VG_ITEM;
		} else {
			// Not ours
			return null;
		}
	}
}
