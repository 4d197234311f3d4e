package com.torlevex.lib_modules.conf;

/**
 * Preference keys shared by the screens and the service.
 */
public class PrefConfig {
    /** The device ringer mode found when the noise or lullaby page was built; restored on exit. */
    public static final String PREF_KEY_ORIGIN_RINGER_MODE = "pf_key_origin_ringer_mode";
    /** The ringer mode chosen with the ringer button, applied while something plays. */
    public static final String PREF_KEY_CHANGE_RINGER_MODE = "pf_key_change_ringer_mode";
}
