package com.torlevex.lib_modules.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torlevex.babysound.R;

/**
 * Starts screens of other apps on the app's behalf.
 */
public class ActivityNavi {

    private static final String SUPPORT_EMAIL = "support@app-service.example";

    private static ActivityNavi sInstance;

    public static ActivityNavi getInstance() {
        if (sInstance == null) sInstance = new ActivityNavi();
        return sInstance;
    }

    /**
     * An e-mail to the maker's support with the app version and the device; requestCode -1 starts
     * it without waiting for a result.
     */
    public void bugRequest(Activity activity, int requestCode) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { SUPPORT_EMAIL });
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.setting_bug_subject));
        email.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.setting_bug_text, version, Build.MODEL, Build.VERSION.RELEASE));
        // A chooser, so a device with no mail app says so instead of failing.
        email = Intent.createChooser(email, null);
        if (requestCode == -1) {
            activity.startActivity(email);
        } else {
            activity.startActivityForResult(email, requestCode);
        }
    }
}
