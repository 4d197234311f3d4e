/*
 * Push notification settings screen: a global on/off button backed by the "_KEY_ALIM_ON_OFF_"
 * preference, and a list of four sub-settings rebuilt from preferences on every resume. Toggling
 * the global switch flips the stored flag, swaps the icon, shows or hides the list and sends Y/Y
 * or N/N through SetConfig. onResume first fills the shared DataList_SettingSubItem singleton, and
 * makeSettingList then turns it into rows whose clicks write back to Setting_SharePreferences.
 * Sleep mode, the item of type 3, decides whether the alarm time row is appended below the rows.
 */
package com.torlevex.babysound.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torlevex.babysound.R;
import com.torlevex.babysound.ui.activity.setting.DataList_SettingSubItem;
import com.torlevex.babysound.ui.activity.setting.Data_SettingSubItem;
import com.torlevex.babysound.ui.activity.setting.Layout_Item_AlarmSetting;
import com.torlevex.babysound.ui.activity.setting.Layout_Item_AlarmTimeSetting;
import com.torlevex.babysound.util.AnalyticsUtil;
import com.torlevex.lib_modules.cpi.Setting_SharePreferences;
import com.torlevex.lib_modules.etc.lib_sharePreferences;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.api.request.SetConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

    public static final String TAG = PushActivity.class.getSimpleName();
    private LinearLayout settingList;
    private ScrollView mScrollView;
    private ImageButton mBtnAlim;
    private ImageView btn_exit;
    /**
     * The alarm time row is recreated on each makeSettingList call and sits in settingList only
     * while sleep mode is on.
     */
    private Layout_Item_AlarmTimeSetting alarmitem;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_push);

        mScrollView = (ScrollView)findViewById(R.id.settinglist_scroll);

        btn_exit = (ImageView) findViewById(R.id.btn_left);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // global push setting
        mBtnAlim = (ImageButton) findViewById(R.id.btn_alim_onoff);
        // A missing value reads as 0, so on first run push shows as off with the list hidden. Only
        // the off state is set here; when the flag is 1, the button and the list keep what the
        // layout declares.
        if (lib_sharePreferences.getAppPreferences_int(this, "_KEY_ALIM_ON_OFF_", 0) == 0) {
            mBtnAlim.setImageResource(R.drawable.icon_off);
            mScrollView.setVisibility(View.GONE);
        }
        mBtnAlim.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // The stored flag, not the icon, decides the direction, so each click moves the value
            // from 0 to 1 or from 1 to 0.
            if (lib_sharePreferences.getAppPreferences_int(PushActivity.this, "_KEY_ALIM_ON_OFF_", 0) == 0) { // off
                lib_sharePreferences.setAppPreferences_int(PushActivity.this, "_KEY_ALIM_ON_OFF_", 1); // on
                mBtnAlim.setImageResource(R.drawable.icon_on);
                mScrollView.setVisibility(View.VISIBLE);
                // The request is sent after the local flag and the UI have already changed. The
                // callback only logs the code and the JSON, indented by two spaces.
                new SetConfig(PushActivity.this).request("Y","Y",new APIManager.APICallback() {
                    @Override public void response(String s, JSONObject jsonObject) {
                        Log.d(PushActivity.TAG, "tms code: " + s);
                        try {
                            Log.d(PushActivity.TAG, "tms json: "+jsonObject.toString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                lib_sharePreferences.setAppPreferences_int(PushActivity.this, "_KEY_ALIM_ON_OFF_", 0);
                mBtnAlim.setImageResource(R.drawable.icon_off);
                mScrollView.setVisibility(View.GONE);
                new SetConfig(PushActivity.this).request("N", "N", new APIManager.APICallback() { @Override public void response(String s, JSONObject jsonObject) { Log.d(PushActivity.TAG, "tms code: " + s); try {Log.d(PushActivity.TAG, "tms json: "+jsonObject.toString(2)); } catch (JSONException e) {e.printStackTrace(); }}});
            }
        } });

        AnalyticsUtil.sendScreenTracker(this, PushActivity.class.getSimpleName());

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up preference changes made while the screen was away.
        // The data must be built before the views read it.
        makeSettingListData();

        makeSettingList();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void makeSettingListData() {
        // The list is a shared singleton, so it is cleared first; otherwise a second set of items
        // would be appended.
        DataList_SettingSubItem.getInstance().clear();
        String[] listAlarmSettingListString = getResources().getStringArray(R.array.list_alarmsettinglist);
        // Each type equals its index, so the click switch maps item i to preference i: 0 popup
        // while using the phone, 1 vibration, 2 sound, 3 sleep mode.
        int[] itemType = new int[] { 0, 1, 2, 3};

        String getpopup_whenusephone = Setting_SharePreferences.getInstance().get_SETTING_GETPOPUP_WHENUSEPHONE(PushActivity.this);
        String vibration = Setting_SharePreferences.getInstance().get_SETTING_VIBRATION(PushActivity.this);
        String sound = Setting_SharePreferences.getInstance().get_SETTING_SOUND(PushActivity.this);
        String sleepmode = Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE(PushActivity.this);
        String[] listSettingSubIsCheck = new String[] { getpopup_whenusephone, vibration, sound, sleepmode};
        // The loop follows the string array, so the array must have at most four entries, the size
        // of itemType and listSettingSubIsCheck.
        for (int i = 0; i < listAlarmSettingListString.length; i++) {
            Data_SettingSubItem item = new Data_SettingSubItem(i, listSettingSubIsCheck[i], listAlarmSettingListString[i], itemType[i]);
            DataList_SettingSubItem.getInstance().add(item);
        }
    }

    private void makeSettingList() {
        settingList = (LinearLayout)findViewById(R.id.settiglist);
        // Clearing the views lets repeated resumes rebuild the list without duplicating rows.
        settingList.removeAllViews();

        // removeAllViews has already dropped the previous alarm row, and a new one takes its
        // place.
        alarmitem = new Layout_Item_AlarmTimeSetting(getApplicationContext());
        alarmitem.setActivity(this);
        alarmitem.setting(3);

        for (int i = 0; i < DataList_SettingSubItem.getInstance().size(); i++) {
            Layout_Item_AlarmSetting itemLayout = new Layout_Item_AlarmSetting(getApplicationContext());
            itemLayout.setting(DataList_SettingSubItem.getInstance().get(i));
            itemLayout.setClickListener(new Layout_Item_AlarmSetting.OnAlarmSettingClickListener() {
                @Override
                public void onClick(Layout_Item_AlarmSetting view) {
 // Setting subList 클릭
 int type = view.getData().getType();
 // The check value held in the clicked item's data is stored under the preference that matches its
 // type. Any other type stores nothing.
 switch (type) {
     case 0:
         Setting_SharePreferences.getInstance().put_SETTING_GETPOPUP_WHENUSEPHONE(PushActivity.this, view.getData().getIsCheck());
         break;
     case 1:
         Setting_SharePreferences.getInstance().put_SETTING_VIBRATION(PushActivity.this, view.getData().getIsCheck());
         break;
     case 2:
         Setting_SharePreferences.getInstance().put_SETTING_SOUND(PushActivity.this, view.getData().getIsCheck());
         break;
     case 3:
         Setting_SharePreferences.getInstance().put_SETTING_SLEEPMODE(PushActivity.this, view.getData().getIsCheck());
         // Sleep mode also adds or removes the alarm time row at once, with "1" meaning on.
         sleepmodeControl(view.getData().getIsCheck().equals("1"));
         break;
 }
                }
            });

            // 마지막 항목에서는 구분선을 숨김
            if(i == DataList_SettingSubItem.getInstance().size() - 1) itemLayout.getLineLayout().setVisibility(View.GONE);
            else itemLayout.getLineLayout().setVisibility(View.VISIBLE);
            settingList.addView(itemLayout);
        }

        // This needs at least four items. For example, with four labels and sleep mode stored as
        // "1", the alarm time row is appended after the fourth row; with any other stored value it
        // stays out.
        sleepmodeControl(DataList_SettingSubItem.getInstance().get(3).getIsCheck().equals("1"));
    }

    private void sleepmodeControl(boolean on) {
        // This guards against calls made before makeSettingList has set both fields.
        if(settingList == null || alarmitem == null) return;

        if(on) {
            settingList.addView(alarmitem);
        } else {
            settingList.removeView(alarmitem);
        }

        // The day and time views are refreshed whether the row was added or removed.
        alarmitem.yoilSetting();
        alarmitem.timeSetting();
    }

}
