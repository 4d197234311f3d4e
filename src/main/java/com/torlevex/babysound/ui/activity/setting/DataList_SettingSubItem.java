package com.torlevex.babysound.ui.activity.setting;

import java.util.ArrayList;

/**
 * The push option rows, shared by the push settings screen.
 */
public class DataList_SettingSubItem extends ArrayList<Data_SettingSubItem> {

    private static DataList_SettingSubItem sInstance;

    public static DataList_SettingSubItem getInstance() {
        if (sInstance == null) sInstance = new DataList_SettingSubItem();
        return sInstance;
    }
}
