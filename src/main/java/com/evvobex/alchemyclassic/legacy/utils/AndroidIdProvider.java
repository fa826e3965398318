package com.evvobex.alchemyclassic.legacy.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * AndroidIdProvider class. Provides the android_id
 * of the device on which the application is running.
 * This value might be null
 */
public class AndroidIdProvider {

    /**
     * Returns the android_id from the device
     *
     * @param context The ApplicationContext object
     * @return The String representation of the android_id
     */
    static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent, so callers have to
        // accept a null id here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
