/*
 * Shows the settings list from SettingAdapter and routes each tapped row by comparing its text
 * with menu string resources. The rows open notification settings, the notice web page, an email
 * chooser for partnership mail, a bug request, or the privacy web page. Each route also sends an
 * analytics event named for its menu, and creation sends a screen-tracking hit. On creation the
 * notification preference is set to 1 if it has never been stored. The close button finishes the
 * activity.
 */
package com.torlevex.babysound.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torlevex.babysound.R;
import com.torlevex.babysound.adapter.SettingAdapter;
import com.torlevex.babysound.util.AnalyticsUtil;
import com.torlevex.lib_modules.etc.lib_sharePreferences;
import com.torlevex.lib_modules.ui.activity.CActivity;
import com.torlevex.lib_modules.ui.activity.WebBrowserActivity;
import com.torlevex.lib_modules.utils.ActivityNavi;
import com.torlevex.lib_modules.utils.lib_web_link;

public class SettingActivity extends CActivity
{
    private Context mContext;
    private ListView mList;
    private SettingAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        // The overlay feature is requested before super.onCreate and setContentView, since window
        // features must be set before content exists.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_setting);
        uiInit();

        // 초기값 지정 ON
        if(lib_sharePreferences.getAppPreferences_int(this, "_KEY_ALIM_ON_OFF_", -1 ) == -1) {
            lib_sharePreferences.setAppPreferences_int(this, "_KEY_ALIM_ON_OFF_", 1);
        }

        AnalyticsUtil.sendScreenTracker(this, SettingActivity.class.getSimpleName());
    }

    /**
     * onStop and onStart only call through to CActivity.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void uiInit() {
        adapter = new SettingAdapter(mContext);
        mList = (ListView) findViewById(R.id.layout_setting);
        mList.setAdapter(adapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by their text, so a row whose string equals none of the five
                // menu resources does nothing when tapped.
                String menu = (String) adapter.getItem(position);
                if(getResources().getString(R.string.setting_menu_notification_setting).equals(menu)) {
                    Intent intent = new Intent(SettingActivity.this, PushActivity.class);
                    startActivity(intent);
                    AnalyticsUtil.sendEventTracker(SettingActivity.this, SettingActivity.class.getSimpleName(), "tracker_common_setting_push");
                }

                else if(getResources().getString(R.string.setting_menu_notification).equals(menu)) {
                    Intent intent = new Intent(SettingActivity.this, WebBrowserActivity.class);
                    // The notice page is opened with an empty title.
                    intent.putExtra("title", "");
                    intent.putExtra("url", "http://app-service.example/customer/notice");
                    startActivity(intent);
                    AnalyticsUtil.sendEventTracker(SettingActivity.this, SettingActivity.class.getSimpleName(), "tracker_common_setting_notice");
                }

                else if(getResources().getString(R.string.setting_menu_affiliates_enquiry).equals(menu)) {
                    // ACTION_SEND with the message/rfc822 type limits the chooser to apps that
                    // handle mail, and the chooser is given no title.
                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.setType("message/rfc822");
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.str_business_title));
                    email.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.str_business));
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "partner@app-service.example" });
                    startActivity(Intent.createChooser(email, null));
                    AnalyticsUtil.sendEventTracker(SettingActivity.this, SettingActivity.class.getSimpleName(), "tracker_common_setting_partnership");
                }

                else if(getResources().getString(R.string.setting_menu_bug).equals(menu)) {
                    // mContext holds this activity, so the cast succeeds.
                    ActivityNavi.getInstance().bugRequest((Activity) mContext, -1);
                    AnalyticsUtil.sendEventTracker(SettingActivity.this, SettingActivity.class.getSimpleName(), "tracker_common_setting_bugreport");
                }

                else if(getResources().getString(R.string.setting_menu_person_info).equals(menu)) {
                    lib_web_link linkWeb = new lib_web_link();
                    // Opens the privacy page through the library's browser helper with a fixed
                    // page title.
                    linkWeb.runWebBrowser(mContext, "http://app-service.example/customer/privacy", "개인정보 취급방침", 3, false);
                    AnalyticsUtil.sendEventTracker(SettingActivity.this, SettingActivity.class.getSimpleName(), "tracker_common_setting_privacy");
                }
            }
        });

        ImageButton btn = (ImageButton) findViewById(R.id.ib_setting_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
