/*
 * Reads the app key from the manifest's application meta-data through the application context that
 * IxriZaCore holds. Every gap gives null rather than an error: no context yet because
 * IxriZaCore.init has not run, no meta-data, or no such key.
 */
package com.ixriza.sdk.component.daemon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * The app's identity as the SDK was set up with it.
 */
public class IxriZaDaemonUtil {
    /** The manifest meta-data that holds the app key. */
    public static final String META_APP_KEY = "ixriza_app_key";

    /**
     * The app key from the manifest's meta-data, null when there is none.
     */
    public static String getOriginAppKey() {
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also gives null when the value is not a string, such as a number
            // given as android:value.
            return info.metaData == null ? null : info.metaData.getString(META_APP_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
