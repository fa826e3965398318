package com.evvobex.alchemyclassichd;

/**
 * The store a build is made for (the "market" entry of assets/market.properties).
 */
enum MarketType {
	/**
	 * The constant names are the values the "market" entry must spell; Other also stands for any
	 * unknown name.
	 */
	GooglePlay, Samsung, Other
}
