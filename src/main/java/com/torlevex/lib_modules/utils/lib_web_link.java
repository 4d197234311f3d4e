package com.torlevex.lib_modules.utils;

import android.content.Context;
import android.content.Intent;

import com.torlevex.lib_modules.ui.activity.WebBrowserActivity;

/**
 * Opens a web page in the app's own browser screen.
 */
public class lib_web_link {

    /**
     * @param type    the caller's kind of link; every kind opens in the same browser screen
     * @param newTask true when the context is not an activity, so the screen starts in a new task
     */
    public void runWebBrowser(Context context, String url, String title, int type, boolean newTask) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
