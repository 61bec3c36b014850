/*
 * Both overloads show a short toast and do nothing for a null context, so a possibly null activity
 * can be passed straight in; the int form takes a string resource id.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the SDK.
 */
public class ToastUtil {
    public static void showToastShort(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToastShort(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
