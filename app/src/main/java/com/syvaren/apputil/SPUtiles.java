/*
 * Thin wrappers that read and write string and boolean settings through one private
 * SharedPreferences file; every call looks the file up again through the given Context.
 */
package com.syvaren.apputil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, all in one SharedPreferences file. A missing string reads as ""
 * and a missing boolean as false.
 */
public class SPUtiles {

    private static final String FILE_NAME = "spUtiles";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
