package com.tms.sdk.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.api.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK (a push-server client that can't be had): stores the message and
 * notification flags in its own preferences file, without any network, and answers "000" with
 * what it stored.
 */
public class SetConfig {

    private Context mContext;

    public SetConfig(Context context) {
        mContext = context;
    }

    public void request(String msgFlag, String notiFlag, APIManager.APICallback callback) {
        SharedPreferences prefs = mContext.getSharedPreferences(DeviceCert.PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("msg_flag", msgFlag).putString("noti_flag", notiFlag).apply();

        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", prefs.getString(DeviceCert.KEY_DEVICE_ID, ""));
            json.put("msgFlag", msgFlag);
            json.put("notiFlag", notiFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.response("000", json);
    }
}
