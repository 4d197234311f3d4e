/*
 * Feeds the settings list view. The labels are read from string resources once, in the
 * constructor. Each row is a recycled or newly inflated view, and its text is set to the label at
 * that position.
 */
package com.torlevex.babysound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlevex.babysound.R;

/**
 * The five entries of the settings list; each item is its display text.
 */
public class SettingAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mMenus;

    public SettingAdapter(Context context) {
        mContext = context;
        // The order here is the row order. Position 0 is the first label, so adding an entry in
        // the middle shifts every later position by one.
        mMenus = new String[] {
                context.getString(R.string.setting_menu_notification_setting),
                context.getString(R.string.setting_menu_notification),
                context.getString(R.string.setting_menu_affiliates_enquiry),
                context.getString(R.string.setting_menu_bug),
                context.getString(R.string.setting_menu_person_info)
        };
    }

    @Override
    public int getCount() {
        return mMenus.length;
    }

    @Override
    public Object getItem(int position) {
        return mMenus[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. Menu rows can be told apart only by where they sit in the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With false, the row takes its layout params from the parent but is not added to it.
            // The list view adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_setting, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_setting_menu);
        title.setText(mMenus[position]);
        return convertView;
    }
}
