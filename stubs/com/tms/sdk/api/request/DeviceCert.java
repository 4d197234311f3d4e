package com.tms.sdk.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.api.APIManager;
import com.torlevex.lib_modules.etc.lib_sharePreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK (a push-server client that can't be had): registers the device without
 * any network. It keeps the device id it registered with (the app's "_DEVICE_UNIQUE_ID_") in its
 * own preferences file and answers "000" with what it stored.
 */
public class DeviceCert {

    static final String PREF_NAME = "tms_sdk";
    static final String KEY_DEVICE_ID = "device_id";

    private Context mContext;

    public DeviceCert(Context context) {
        mContext = context;
    }

    public void request(APIManager.APICallback callback) {
        String deviceId = lib_sharePreferences.getAppPreferences_str(mContext, "_DEVICE_UNIQUE_ID_", "");

        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();

        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.response("000", json);
    }
}
