/*
 * Launch screen that makes sure a device unique ID is stored in app preferences, starts a device
 * certificate request, then hands off to MainActivity and finishes at once. A new ID is generated
 * only when the value stored under "_DEVICE_UNIQUE_ID_" is empty. The generator runs on its own
 * thread and reports through the listener field, which saves the result. Neither background thread
 * is awaited, so both may finish after this activity is gone.
 */
package com.torlevex.babysound.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.torlevex.babysound.R;
import com.torlevex.lib_modules.etc.lib_sharePreferences;
import com.torlevex.support.library.util.MomsID;
import com.torlevex.support.library.util.OnMomsUniqueIdListener;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.DeviceCert;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity{
    public static final String TAG = IntroActivity.class.getSimpleName();
    /**
     * Static, so it is created once when the class loads and is shared by every instance of the
     * activity.
     */
    private static final Handler mHandler = new Handler();
    private OnMomsUniqueIdListener onMomsUniqueIdListener;
    private Context thisContext;

    private class TmsRunnable implements Runnable {
        @Override
        public void run() {
            // The worker thread only posts here, so the DeviceCert request runs on the thread
            // whose looper mHandler is bound to. The callback only logs the code and the JSON,
            // indented by one space.
            mHandler.post(new Runnable() { @Override
                public void run() {
                    new DeviceCert(IntroActivity.this).request(new APIManager.APICallback() { @Override public void response(String s, JSONObject jsonObject) {
                        Log.d(TAG, "TMS code: " + s);
                        try { Log.d(TAG, "TMS json: " + jsonObject.toString(1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } });
                } });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisContext = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER,
                WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        // This must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);

        // 신규 유저 아이디 여부 확인
        String str = lib_sharePreferences.getAppPreferences_str(thisContext, "_DEVICE_UNIQUE_ID_", "");
        if(TextUtils.isEmpty(str)) {
            // The listener has to be set before createMomsUniqueId is called, because that
            // method's thread calls it without a null check.
            setOnMomsUniqueIdListener(new OnMomsUniqueIdListener() {
                @Override
                public void onUniqueIdCreatingCompleted(String uniqueID) {
                    Log.d(TAG, "moms's new unique key:" + uniqueID);
                    // This runs on the generator thread, not on the UI thread.
                    lib_sharePreferences.setAppPreferences_str(thisContext, "_DEVICE_UNIQUE_ID_", uniqueID);
                }
            });
            createMomsUniqueId(thisContext);
        } else {
            Log.d(TAG, "Moms Unique ID: " + str);
        }

        // tms 등록
        new Thread(new TmsRunnable()).start();

        // linked activity
        String url, title;
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Each extra leaves under the key it came in with. Extras are forwarded only when both are
        // present.
        if(url != null && title != null){
            mainIntent.putExtra("url", url);
            mainIntent.putExtra("title", title);
        }

        startActivity(mainIntent);
        // Finishing right after the hand-off keeps this screen out of the back stack.
        finish();
    }

    public void setOnMomsUniqueIdListener(OnMomsUniqueIdListener listener) {
        onMomsUniqueIdListener = listener;
    }

    public void createMomsUniqueId(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = MomsID.getMomsUniqueID(context);
                // Whatever MomsID returns is passed to the listener without any check.
                onMomsUniqueIdListener.onUniqueIdCreatingCompleted(result);
            }
        }).start();
    }
}
