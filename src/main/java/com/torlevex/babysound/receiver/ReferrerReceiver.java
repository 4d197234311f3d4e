/*
 * Receives a broadcast carrying a "referrer" extra, stores that value under MARKET_REFERRER
 * through PreferenceWrapper, and logs it.
 */
package com.torlevex.babysound.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torlevex.lib_modules.utils.PreferenceWrapper;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = "";
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // Bundle.getString gives null when the key is absent, so null may be stored and
            // logged.
            referrer = extra.getString("referrer");
            PreferenceWrapper.putString(context,"MARKET_REFERRER",referrer);
        }
        Log.d("REFERRER","Referer is: " + referrer);
    }
}
