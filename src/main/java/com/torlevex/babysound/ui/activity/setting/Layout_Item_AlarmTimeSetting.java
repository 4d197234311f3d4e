/*
 * Row for the sleep-mode schedule. It holds no schedule state of its own: each tap reads
 * Setting_SharePreferences, writes the changed value back, and redraws from storage, so the views
 * always mirror the stored values. The owner calls setting(type) for the title and yoilSetting()
 * and timeSetting() to show the stored values. setActivity() must be called before any time tap,
 * because the picker dialog is built on mActivity.
 */
package com.torlevex.babysound.ui.activity.setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torlevex.babysound.R;
import com.torlevex.lib_modules.cpi.Setting_SharePreferences;

import java.util.Locale;

/**
 * The sleep-mode row: seven day toggles and the start and end times, all stored as they change.
 * A tap on a time opens a time picker on the activity given by setActivity.
 */
public class Layout_Item_AlarmTimeSetting extends LinearLayout {

    /**
     * Index i of this array pairs with character i of the stored days string.
     */
    private static final int[] YOIL_IDS = new int[] {
            R.id.tv_alarm_yoil_0, R.id.tv_alarm_yoil_1, R.id.tv_alarm_yoil_2, R.id.tv_alarm_yoil_3,
            R.id.tv_alarm_yoil_4, R.id.tv_alarm_yoil_5, R.id.tv_alarm_yoil_6 };

    private Activity mActivity;
    private TextView mTitle;
    private TextView[] mYoil = new TextView[7];
    private TextView mStart, mEnd;

    public Layout_Item_AlarmTimeSetting(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_item_alarm_time_setting, this, true);
        mTitle = (TextView) findViewById(R.id.tv_alarm_time_title);
        mStart = (TextView) findViewById(R.id.tv_alarm_time_start);
        mEnd = (TextView) findViewById(R.id.tv_alarm_time_end);

        for (int i = 0; i < YOIL_IDS.length; i++) {
            // The loop variable changes, so each listener captures its own final copy of the day
            // index.
            final int day = i;
            mYoil[i] = (TextView) findViewById(YOIL_IDS[i]);
            mYoil[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the stored string fresh on each tap and needs at least seven
                    // characters; the default "1111111" has them.
                    char[] days = Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE_DAYS(getContext()).toCharArray();
                    // Flips one day. For example, a tap on index 2 turns "1111111" into "1101111".
                    days[day] = days[day] == '1' ? '0' : '1';
                    Setting_SharePreferences.getInstance().put_SETTING_SLEEPMODE_DAYS(getContext(), new String(days));
                    // Redraws all seven days from storage, so the view matches what was just
                    // written.
                    yoilSetting();
                }
            });
        }

        mStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        mEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** Titles the row after the option it belongs to (an index of list_alarmsettinglist). */
    public void setting(int type) {
        // type must be a valid index into list_alarmsettinglist. The name found there is formatted
        // into setting_alarm_time_title.
        String name = getResources().getStringArray(R.array.list_alarmsettinglist)[type];
        mTitle.setText(getResources().getString(R.string.setting_alarm_time_title, name));
    }

    public void yoilSetting() {
        String days = Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE_DAYS(getContext());
        for (int i = 0; i < mYoil.length; i++) {
            // A day shows as selected only for the character '1'.
            mYoil[i].setSelected(days.charAt(i) == '1');
        }
    }

    public void timeSetting() {
        mStart.setText(format(Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE_START(getContext())));
        mEnd.setText(format(Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE_END(getContext())));
    }

    private void pickTime(final boolean start) {
        // The stored value seeds the picker, so it opens on the current time.
        int minutes = start ? Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE_START(getContext())
                : Setting_SharePreferences.getInstance().get_SETTING_SLEEPMODE_END(getContext());
        new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (start) {
                    // Stores minutes after midnight. For example, 23:30 becomes 23 × 60 + 30 =
                    // 1410.
                    Setting_SharePreferences.getInstance().put_SETTING_SLEEPMODE_START(getContext(), hourOfDay * 60 + minute);
                } else {
                    Setting_SharePreferences.getInstance().put_SETTING_SLEEPMODE_END(getContext(), hourOfDay * 60 + minute);
                }
                // Redraws both times from storage after either one changes.
                timeSetting();
            }
        }, minutes / 60, minutes % 60, true).show();
    }

    private static String format(int minutes) {
        // Locale.US keeps ASCII digits. For example, 420 gives "07:00".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
