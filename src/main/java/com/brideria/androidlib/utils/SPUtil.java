/*
 * Keeps the library's settings in one private SharedPreferences file. Each call opens the file by
 * name, so callers only need a Context.
 */
package com.brideria.androidlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings, in one SharedPreferences file.
 */
public class SPUtil {

    private static final String FILE_NAME = "androidlib_settings";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() makes the value readable at once through the same preferences and writes it to
        // disk in the background.
        preferences(context).edit().putString(key, value).apply();
    }
}
