/*
 * Stores and reads a language code in a private SharedPreferences file, under a single key shared
 * by the getter and the setter.
 */
package com.evvobex.alchemyclassic.support;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsNew
{
    private static String LANGUAGE_CODE_NEW = "LANGUAGE_CODE_NEW";


    public static String GetLanguageCodeNew(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.evvobex.alchemyclassic_preferences",
                Context.MODE_PRIVATE);

        // Returns null when no code has been saved yet.
        return sharedPreferences.getString(LANGUAGE_CODE_NEW, null);
    }

    public static void SetLanguageCodeNew(String value, Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.evvobex.alchemyclassic_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LANGUAGE_CODE_NEW, value);
        // commit() writes synchronously, so a following GetLanguageCodeNew sees the new value.
        // Passing null for value removes the key.
        editor.commit();
    }
}
