package com.torlevex.lib_modules.vo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's sign-in data: the sign-in service is not rebuilt here. The user counts
 * as signed in only when a stored sign-in flag says so; nothing in the app writes that flag.
 */
public class MomsUserData {
	public static final String PREF_NAME = "moms_user_data";
	public static final String KEY_IS_LOGIN = "is_login";

	private SharedPreferences mPreferences;

	public MomsUserData(Context context) {
		mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean isLogin() {
		return mPreferences.getBoolean(KEY_IS_LOGIN, false);
	}
}
