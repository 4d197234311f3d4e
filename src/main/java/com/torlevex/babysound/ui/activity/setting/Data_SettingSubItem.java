package com.torlevex.babysound.ui.activity.setting;

/**
 * One push option: its position, its value ("1" on, "0" off), its title and its type.
 */
public class Data_SettingSubItem {

    private int mIndex;
    private String mIsCheck;
    private String mTitle;
    private int mType;

    public Data_SettingSubItem(int index, String isCheck, String title, int type) {
        mIndex = index;
        mIsCheck = isCheck;
        mTitle = title;
        mType = type;
    }

    public String getIsCheck() {
        return mIsCheck;
    }

    public void setIsCheck(String isCheck) {
        mIsCheck = isCheck;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }
}
