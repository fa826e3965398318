package com.evvobex.alchemyclassichd.store;

/**
 * The store's product settings.
 */
public class ProductCatalog {

	/**
	 * The public key that purchase signatures are checked with. No key is made: while it is empty
	 * no purchase signature verifies, so no purchase is accepted.
	 */
	public static String getPublicKey() {
		return "";
	}
}
