package com.torlevex.babysound.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each screen and event is written
 * to the log.
 */
public class AnalyticsUtil {

    private static final String TAG = "Analytics";

    public static void sendScreenTracker(Context context, String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public static void sendEventTracker(Context context, String category, String action) {
        sendEventTracker(context, category, action, "", null);
    }

    public static void sendEventTracker(Context context, String category, String action, String label, Bundle params) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label + (params == null ? "" : " " + params));
    }
}
