package com.torlevex.lib_modules.etc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values such as the device's unique id and the push on/off flag, kept in their own
 * preferences file.
 */
public class lib_sharePreferences {

    private static final String PREF_NAME = "app_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getAppPreferences_int(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setAppPreferences_int(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getAppPreferences_str(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setAppPreferences_str(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
