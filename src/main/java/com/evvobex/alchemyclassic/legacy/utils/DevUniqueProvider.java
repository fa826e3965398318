package com.evvobex.alchemyclassic.legacy.utils;

import android.os.Build;

/**
 * A string that stays the same for this device, built from what the device reports of itself.
 */
public class DevUniqueProvider {
	/**
	 * Plain concatenation of seven Build fields, with no separators and no hashing.
	 */
	public static String getDevUnique() {
		return Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
	}
}
