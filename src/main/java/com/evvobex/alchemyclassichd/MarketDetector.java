package com.evvobex.alchemyclassichd;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the build's store settings from assets/market.properties.
 */
final class MarketDetector {

	private static final String FILE_NAME = "market.properties";
	private static Properties properties;

	private MarketDetector() {
	}

	/**
	 * Returns null when the file names no market, Other for a name this build does not know.
	 */
	static MarketType detect(Context context) {
		String market = getProperty("market", context);
		if (market == null) {
			return null;
		}
		try {
			// The name must match a constant exactly, apart from surrounding spaces, so
			// "googleplay" gives Other.
			return MarketType.valueOf(market.trim());
		} catch (IllegalArgumentException e) {
			return MarketType.Other;
		}
	}

	/**
	 * Returns null when the file or the entry is missing.
	 */
	static synchronized String getProperty(String name, Context context) {
		// The file is read once per process; a missing or unreadable file is cached as empty and
		// never retried.
		if (properties == null) {
			Properties loaded = new Properties();
			try {
				InputStream in = context.getAssets().open(FILE_NAME);
				try {
					loaded.load(in);
				} finally {
					// Closed even when loading fails.
					in.close();
				}
			} catch (IOException e) {
				// no file: every entry reads as missing
			}
			properties = loaded;
		}
		return properties.getProperty(name);
	}
}
