package com.evvobex.alchemyclassic.legacy.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DeviceKeyGenerator class. Generates a static 128
 * bit key for the current android device by using
 * multiple methods to get multiple values and then
 * concatenating them before hashing the result.
 */
public class DeviceKeyGenerator {

    /**
     * Generates the Device Key by MD5 hashing
     * a set of values concatenated.
     *
     * @param seed The custom seed
     * @param context The context
     * @return The String representation
     */
    public static String generateKey(String seed, Context context) {
        String androidId = null;
        String imei = null;
        String devUnique = null;

        try {
            androidId =  AndroidIdProvider.getAndroidId(context);

            imei = ImeiProvider.getImei(context);
            // Build.VERSION.SDK is the API level held as a string, so parseInt can throw; the
            // catch below then keeps whatever values were already read.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) > 4)
               devUnique = DevUniqueProvider.getDevUnique();
        } catch (Exception ex) {
            Log.e(DeviceKeyGenerator.class.getName(), ex.toString());
        }
        // Any value that failed or came back null turns into the literal "null", so the key is
        // still built and the same device still gets the same key, only with less entropy.
        String text = (imei == null ? "null" : imei) + (devUnique == null ? "null" : devUnique) + (androidId == null ? "null" : androidId) + (seed == null ? "null" : seed) + "654c82d5-cedb-4529-9a6e-07baf135ced6";

        // Return the hash
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Log.e(DeviceKeyGenerator.class.getName(), ex.toString());
        }

        if (md != null) {
            // The length passed is the char count while the bytes come from the platform charset;
            // the two match only while the text is single-byte, as hex ids and ASCII seeds are.
            md.update(text.getBytes(), 0, text.length());
            byte[] hash = md.digest();

            String output = "";

            for (int i = 0; i < hash.length; i++) {
                int value = (int) hash[i] & 0xff;
                // Each byte pads to two hex digits, e.g. 0x0A gives "0a" rather than "a", so the
                // 16-byte digest always yields 32 characters.
                if (value <= 0x0F) {
                    output += "0";
                }
                output += Integer.toHexString(value);
            }

            text = output.toUpperCase();
        }
        // When MD5 is unavailable, the raw concatenated text comes back in place of the hash.
        return text;
    }
}
