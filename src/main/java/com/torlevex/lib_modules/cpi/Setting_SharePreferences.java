/*
 * Lazily created singleton with no fields besides the key names. Each get and put goes straight to
 * the "setting_preferences" SharedPreferences file through the given Context, and nothing is
 * cached here. The four push flags are "1"/"0" strings (three default on, sleep mode off). The
 * sleep-mode days are a seven-character string, and start and end are ints counting minutes after
 * midnight.
 */
package com.torlevex.lib_modules.cpi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push options ("1" on, "0" off) and the sleep-mode days and hours, in their own preferences
 * file.
 */
public class Setting_SharePreferences {

    /**
     * These values live in their own file, apart from the app's other preferences, so the key
     * names here cannot clash with keys elsewhere.
     */
    private static final String PREF_NAME = "setting_preferences";

    private static final String KEY_GETPOPUP_WHENUSEPHONE = "SETTING_GETPOPUP_WHENUSEPHONE";
    private static final String KEY_VIBRATION = "SETTING_VIBRATION";
    private static final String KEY_SOUND = "SETTING_SOUND";
    private static final String KEY_SLEEPMODE = "SETTING_SLEEPMODE";
    private static final String KEY_SLEEPMODE_DAYS = "SETTING_SLEEPMODE_DAYS";
    private static final String KEY_SLEEPMODE_START = "SETTING_SLEEPMODE_START";
    private static final String KEY_SLEEPMODE_END = "SETTING_SLEEPMODE_END";

    private static Setting_SharePreferences sInstance;

    /**
     * Created on first use. The object holds no per-call state, so one instance serves every
     * caller.
     */
    public static Setting_SharePreferences getInstance() {
        if (sInstance == null) sInstance = new Setting_SharePreferences();
        return sInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        // The platform keeps one SharedPreferences object per file name, so calling this for every
        // read and write does not reopen the file.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after a put already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public String get_SETTING_GETPOPUP_WHENUSEPHONE(Context context) {
        // An unset key reads as "1", so this option starts on.
        return getString(context, KEY_GETPOPUP_WHENUSEPHONE, "1");
    }

    public void put_SETTING_GETPOPUP_WHENUSEPHONE(Context context, String value) {
        putString(context, KEY_GETPOPUP_WHENUSEPHONE, value);
    }

    public String get_SETTING_VIBRATION(Context context) {
        return getString(context, KEY_VIBRATION, "1");
    }

    public void put_SETTING_VIBRATION(Context context, String value) {
        putString(context, KEY_VIBRATION, value);
    }

    public String get_SETTING_SOUND(Context context) {
        return getString(context, KEY_SOUND, "1");
    }

    public void put_SETTING_SOUND(Context context, String value) {
        putString(context, KEY_SOUND, value);
    }

    public String get_SETTING_SLEEPMODE(Context context) {
        // Sleep mode starts off until the user turns it on.
        return getString(context, KEY_SLEEPMODE, "0");
    }

    public void put_SETTING_SLEEPMODE(Context context, String value) {
        putString(context, KEY_SLEEPMODE, value);
    }

    /** Seven "1"/"0" characters, Sunday first: the days sleep mode applies to. */
    public String get_SETTING_SLEEPMODE_DAYS(Context context) {
        // The default switches all seven days on.
        return getString(context, KEY_SLEEPMODE_DAYS, "1111111");
    }

    public void put_SETTING_SLEEPMODE_DAYS(Context context, String value) {
        putString(context, KEY_SLEEPMODE_DAYS, value);
    }

    /** Start of sleep mode, in minutes after midnight (22:00 unless chosen). */
    public int get_SETTING_SLEEPMODE_START(Context context) {
        // The default is 22 × 60 = 1320 minutes.
        return getPreferences(context).getInt(KEY_SLEEPMODE_START, 22 * 60);
    }

    public void put_SETTING_SLEEPMODE_START(Context context, int minutes) {
        // Stored as an int, unlike the string flags, so it must be read back with getInt.
        getPreferences(context).edit().putInt(KEY_SLEEPMODE_START, minutes).apply();
    }

    /** End of sleep mode, in minutes after midnight (07:00 unless chosen). */
    public int get_SETTING_SLEEPMODE_END(Context context) {
        // The default is 7 × 60 = 420 minutes.
        return getPreferences(context).getInt(KEY_SLEEPMODE_END, 7 * 60);
    }

    public void put_SETTING_SLEEPMODE_END(Context context, int minutes) {
        getPreferences(context).edit().putInt(KEY_SLEEPMODE_END, minutes).apply();
    }
}
