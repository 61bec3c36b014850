/*
 * Builds one badge-count broadcast, addressed by the app's package name and its launcher
 * activity's class name, and sends it through the given context.
 */
package org.cocos2dx.util;

import android.content.Context;
import android.content.Intent;

/**
 * The count on the app's launcher icon, through the Samsung launcher's badge broadcast (other
 * launchers ignore it).
 */
public class SamsungNotificationUtil {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Shows count on the icon; 0 clears it. Nothing is sent when the app has no launcher activity.
     */
    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The broadcast has to name the launcher activity's class, so without a launch intent or
        // its component the method returns quietly and nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // The count is passed through exactly as given.
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
