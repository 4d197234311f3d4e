/*
 * Row view for one Data_SettingSubItem. The constructor inflates the layout and wires the row tap,
 * and setting() binds the item and draws its toggle. A tap changes that same item object in place,
 * redraws and then notifies the listener, which can read the new value through getData().
 * setting() must run before any tap, since the tap handler reads mData.
 */
package com.torlevex.babysound.ui.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.babysound.R;

/**
 * A push option row: the title and an on/off toggle; a tap flips the option's "1"/"0" and tells
 * the listener. A divider line sits below.
 */
public class Layout_Item_AlarmSetting extends LinearLayout {

    public interface OnAlarmSettingClickListener {
        void onClick(Layout_Item_AlarmSetting view);
    }

    private Data_SettingSubItem mData;
    private OnAlarmSettingClickListener mListener;
    private TextView mTitle;
    private ImageView mOnOff;
    private View mLine;

    public Layout_Item_AlarmSetting(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_item_alarm_setting, this, true);
        mTitle = (TextView) findViewById(R.id.tv_alarm_setting_title);
        mOnOff = (ImageView) findViewById(R.id.iv_alarm_setting_onoff);
        mLine = findViewById(R.id.v_alarm_setting_line);

        findViewById(R.id.ll_alarm_setting_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "1" counts as on: "1" becomes "0", and "0" or any other
                // value, null included, becomes "1".
                mData.setIsCheck("1".equals(mData.getIsCheck()) ? "0" : "1");
                showCheck();
                // The listener is optional. It is called after the item and icon already show the
                // new value.
                if (mListener != null) mListener.onClick(Layout_Item_AlarmSetting.this);
            }
        });
    }

    public void setting(Data_SettingSubItem data) {
        mData = data;
        mTitle.setText(data.getTitle());
        showCheck();
    }

    public void setClickListener(OnAlarmSettingClickListener listener) {
        mListener = listener;
    }

    public Data_SettingSubItem getData() {
        return mData;
    }

    public View getLineLayout() {
        return mLine;
    }

    /**
     * Uses the same rule as the tap: only "1" shows the on icon.
     */
    private void showCheck() {
        mOnOff.setImageResource("1".equals(mData.getIsCheck()) ? R.drawable.icon_on : R.drawable.icon_off);
    }
}
