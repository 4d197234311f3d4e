package com.torlevex.lib_modules.etc;

import android.content.Context;

import com.torlevex.lib_modules.utils.PreferenceWrapper;

/**
 * App-wide values such as the device's unique id and the push on/off flag, kept with the app's
 * other preferences.
 */
public class lib_sharePreferences {

    public static int getAppPreferences_int(Context context, String key, int defValue) {
        return PreferenceWrapper.getInt(context, key, defValue);
    }

    public static void setAppPreferences_int(Context context, String key, int value) {
        PreferenceWrapper.putInt(context, key, value);
    }

    public static String getAppPreferences_str(Context context, String key, String defValue) {
        return PreferenceWrapper.getString(context, key, defValue);
    }

    public static void setAppPreferences_str(Context context, String key, String value) {
        PreferenceWrapper.putString(context, key, value);
    }
}
