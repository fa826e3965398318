package com.evvobex.alchemyclassic.legacy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * ImeiProvider class. Provides the IMEI of the
 * Device on which the application is running.
 */
public class ImeiProvider {

    /***
     * Returns the IMEI from the device
     *
     * @param context The Application Context
     * @return The Device IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // On a device with no telephony service, or without the phone-state permission, this can
        // return null or throw; generateKey catches the throw and writes "null" in its place.
        return telephonyManager.getDeviceId();
    }

}
