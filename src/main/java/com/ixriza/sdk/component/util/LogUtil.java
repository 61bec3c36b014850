/*
 * Both levels write under TAG; String.valueOf turns a null message into the text "null".
 */
package com.ixriza.sdk.component.util;

import android.util.Log;

/**
 * The SDK's log output, under one tag.
 */
public class LogUtil {
    public static final String TAG = "IxriZaSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
