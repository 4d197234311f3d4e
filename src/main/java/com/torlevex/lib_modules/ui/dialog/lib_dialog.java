/*
 * Shows a non-cancellable alert from a string resource with one OK button; the two-argument form
 * passes a null listener, so OK only closes it.
 */
package com.torlevex.lib_modules.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message with an OK button.
 */
public class lib_dialog {

    public static void alert(Context context, int messageId) {
        alert(context, messageId, null);
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing it, so OK is the only
     * way out.
     */
    public static void alert(Context context, int messageId, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
