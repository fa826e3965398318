package com.evvobex.alchemyclassichd;

/**
 * Switches of this build.
 */
final class BuildFlags {

	/**
	 * Whether the promo dialogs may show; Alchemy sets it at start from Settings.PROMO_KEY.
	 */
	static boolean promoEnabled = false;

	/**
	 * False: only the base catalog is free, so reaching its end is tracked as a milestone.
	 */
	static final boolean fullCatalog = false;

	/**
	 * True: premium elements exist and the full catalog is what a purchase unlocks.
	 */
	static final boolean premium = true;

	/**
	 * Only static switches live here. fullCatalog and premium are constants, so branches on them
	 * are fixed when compiling.
	 */
	private BuildFlags() {
	}
}
