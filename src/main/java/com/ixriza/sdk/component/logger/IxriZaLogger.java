/*
 * Turns each entry into one line written through LogUtil. Info goes out at debug level, with the
 * map printed by its toString as in {k=v}. Error and fatal go out at error level with the
 * throwable's stack trace, which fatal leaves off when t is null.
 */
package com.ixriza.sdk.component.logger;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.Map;

/**
 * The SDK's event log: info, error and fatal entries, written to the device log.
 */
public class IxriZaLogger {

    public static void logInfo(String event, Map<String, String> params) {
        LogUtil.d("info " + event + " " + params);
    }

    public static void logError(Throwable t) {
        LogUtil.e("error " + Log.getStackTraceString(t));
    }

    public static void logFatal(Throwable t, Map<String, Object> params, String code, String msg) {
        LogUtil.e("fatal " + code + " " + msg + " " + params + (t == null ? "" : " " + Log.getStackTraceString(t)));
    }
}
