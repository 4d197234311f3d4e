package com.torlevex.support.library.util;

import android.content.Context;

import java.util.UUID;

/**
 * Makes the device's unique id; the caller stores it.
 */
public class MomsID {

    public static String getMomsUniqueID(Context context) {
        return UUID.randomUUID().toString();
    }
}
