/*
 * Robolectric tests of the settings list, the push settings screen, the install referrer receiver
 * and the web page screen. clickEntry taps a row of the settings list and returns the intent that
 * tap started, and mail unwraps the chooser the e-mail rows start. The push tests read values back
 * through lib_sharePreferences, Setting_SharePreferences and the "tms_sdk" preferences, and icon()
 * gives the drawable resource an image was created from. Rebuilding PushActivity, or pausing and
 * resuming it, checks that it redraws from what is stored.
 */
package com.torlevex.babysound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.babysound.ui.activity.PushActivity;
import com.torlevex.babysound.ui.activity.SettingActivity;
import com.torlevex.babysound.ui.activity.setting.Layout_Item_AlarmTimeSetting;
import com.torlevex.lib_modules.cpi.Setting_SharePreferences;
import com.torlevex.lib_modules.etc.lib_sharePreferences;
import com.torlevex.lib_modules.ui.activity.WebBrowserActivity;
import com.torlevex.lib_modules.utils.PreferenceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings list, push settings, install referrer, web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application; every test reads and writes its preferences through this one
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    private Intent clickEntry(SettingActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.layout_setting);
        // getView(position, null, list) builds a row for performItemClick, as a real tap would
        // pass one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns the next intent started from the settings screen, or null if the tap started
        // none.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** What the push stand-in was last given. */
    private String pushServerFlag() {
        return app.getSharedPreferences("tms_sdk", Context.MODE_PRIVATE).getString("msg_flag", null);
    }

    private static Intent mail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap the real e-mail intent in EXTRA_INTENT, and that inner intent is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // The shadow drawable records the resource id it was built from, so icons can be compared
        // with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachSettingsEntryDoesItsActionAndCloseFinishes() {
        SettingActivity settings = openSettings();
        // Entry 0 opens the push settings screen; entries 1 and 4 open web pages, and entries 2
        // and 3 open e-mail choosers.
        assertEquals(PushActivity.class.getName(), clickEntry(settings, 0).getComponent().getClassName());

        Intent notice = clickEntry(settings, 1);
        assertEquals(WebBrowserActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("http://app-service.example/customer/notice", notice.getStringExtra("url"));

        // The e-mail entries go through a chooser, which a device with no mail app can show.
        Intent partner = mail(clickEntry(settings, 2));
        // Action and MIME type are joined and checked together in one assert.
        assertEquals(Intent.ACTION_SEND + "message/rfc822", partner.getAction() + partner.getType());
        assertEquals("partner@app-service.example", partner.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent bug = mail(clickEntry(settings, 3));
        assertEquals(Intent.ACTION_SEND + "message/rfc822", bug.getAction() + bug.getType());
        assertEquals("support@app-service.example", bug.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = bug.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the assert message so a failure shows it; it must contain the
        // literal 1.0, the device model and the Android release.
        assertTrue(body, body.contains("1.0") && body.contains(Build.MODEL) && body.contains(Build.VERSION.RELEASE));

        Intent privacy = clickEntry(settings, 4);
        assertEquals(WebBrowserActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://app-service.example/customer/privacy", privacy.getStringExtra("url"));
        assertEquals("개인정보 취급방침", privacy.getStringExtra("title"));

        // The page the privacy entry opens shows its url under its title.
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, privacy).setup().get();
        assertEquals("개인정보 취급방침", text(web.getWindow().getDecorView(), R.id.tv_web_title));
        // The shadow WebView keeps the last url loaded, which must be the url from the intent.
        assertEquals(privacy.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        web.findViewById(R.id.btn_web_close).performClick();
        assertTrue(web.isFinishing());

        settings.findViewById(R.id.ib_setting_close).performClick();
        // The close button finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void masterSwitchFlipsStoredValueIconListAndPushServer() {
        openSettings();   // stores push "on" the first time
        ActivityController<PushActivity> controller = Robolectric.buildActivity(PushActivity.class).setup();
        PushActivity push = controller.get();
        ImageButton alim = (ImageButton) push.findViewById(R.id.btn_alim_onoff);
        // Push starts switched on, as stored by the settings screen opened above.
        assertEquals(R.drawable.icon_on, icon(alim));

        alim.performClick();
        // The stored value is read with -1 as the default, so a missing key fails this check.
        assertEquals(0, lib_sharePreferences.getAppPreferences_int(app, "_KEY_ALIM_ON_OFF_", -1));
        assertEquals(R.drawable.icon_off, icon(alim));
        assertEquals(View.GONE, push.findViewById(R.id.settinglist_scroll).getVisibility());
        // Switching off stores 0, shows the off icon, hides the option list, and sends N to the
        // push service.
        assertEquals("N", pushServerFlag());

        // Coming back to the screen shows the stored state.
        controller.pause().stop().destroy();
        PushActivity again = Robolectric.buildActivity(PushActivity.class).setup().get();
        alim = (ImageButton) again.findViewById(R.id.btn_alim_onoff);
        // The new instance shows the off state straight from storage.
        assertEquals(R.drawable.icon_off, icon(alim));
        assertEquals(View.GONE, again.findViewById(R.id.settinglist_scroll).getVisibility());

        alim.performClick();
        // Switching back on stores 1, shows the list again, and sends Y.
        assertEquals(1, lib_sharePreferences.getAppPreferences_int(app, "_KEY_ALIM_ON_OFF_", -1));
        assertEquals(R.drawable.icon_on, icon(alim));
        assertEquals(View.VISIBLE, again.findViewById(R.id.settinglist_scroll).getVisibility());
        assertEquals("Y", pushServerFlag());

        again.findViewById(R.id.btn_left).performClick();
        // The left header button finishes the screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void optionsAreStoredAndSleepModeShowsTheTimeRow() {
        Setting_SharePreferences prefs = Setting_SharePreferences.getInstance();
        ActivityController<PushActivity> controller = Robolectric.buildActivity(PushActivity.class).setup();
        PushActivity push = controller.get();
        LinearLayout list = (LinearLayout) push.findViewById(R.id.settiglist);
        // Child 1 is the vibration row and child 3 the sleep mode row, as the stored values below
        // show.
        assertEquals("four options, no time row while sleep mode is off", 4, list.getChildCount());

        list.getChildAt(1).findViewById(R.id.ll_alarm_setting_row).performClick();
        // Option values are stored as strings, so one tap turns vibration to "0" and its icon to
        // off.
        assertEquals("0", prefs.get_SETTING_VIBRATION(push));
        assertEquals(R.drawable.icon_off, icon((ImageView) list.getChildAt(1).findViewById(R.id.iv_alarm_setting_onoff)));

        list.getChildAt(3).findViewById(R.id.ll_alarm_setting_row).performClick();
        assertEquals("1", prefs.get_SETTING_SLEEPMODE(push));
        // Turning sleep mode on stores "1" and appends a fifth row, the time setting row, starting
        // at 22:00.
        assertEquals(5, list.getChildCount());
        Layout_Item_AlarmTimeSetting time = (Layout_Item_AlarmTimeSetting) list.getChildAt(4);
        assertEquals("22:00", text(time, R.id.tv_alarm_time_start));

        time.findViewById(R.id.tv_alarm_yoil_0).performClick();
        // The day flags are a seven-character string; tapping the first day clears only the first
        // character and deselects it.
        assertEquals("0111111", prefs.get_SETTING_SLEEPMODE_DAYS(push));
        assertFalse(time.findViewById(R.id.tv_alarm_yoil_0).isSelected());
        time.findViewById(R.id.tv_alarm_time_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        // The picker is set to 23:30 and then confirmed; the time is stored as minutes since
        // midnight, 23 * 60 + 30 = 1410.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's callback store the time and update the label
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23 * 60 + 30, prefs.get_SETTING_SLEEPMODE_START(push));
        assertEquals("23:30", text(time, R.id.tv_alarm_time_start));

        // A resume rebuilds the rows from what is stored, without duplicates.
        controller.pause().resume();
        // After a resume there are still five rows, and the time row shows the stored 23:30.
        assertEquals(5, list.getChildCount());
        assertEquals("23:30", text(list.getChildAt(4), R.id.tv_alarm_time_start));

        list.getChildAt(3).findViewById(R.id.ll_alarm_setting_row).performClick();
        assertEquals("0", prefs.get_SETTING_SLEEPMODE(push));
        // Turning sleep mode off stores "0" and removes the time row again.
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void installReferrerBroadcastStoresTheReferrer() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // Idling the main looper delivers the broadcast; with no extras the receiver stores
        // nothing, so the read returns its null default.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing stored without extras", PreferenceWrapper.getString(app, "MARKET_REFERRER", null));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        // With a referrer extra, its value is stored under MARKET_REFERRER unchanged.
        assertEquals("utm_source=test", PreferenceWrapper.getString(app, "MARKET_REFERRER", null));
    }
}
