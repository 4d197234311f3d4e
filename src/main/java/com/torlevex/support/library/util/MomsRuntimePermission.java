/*
 * Reports whether the app now holds the audio-recording permission, using ContextCompat's check
 * without requesting it.
 */
package com.torlevex.support.library.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class MomsRuntimePermission {

    public static boolean isGrantedOfRecordPerm(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
