// Stands in for the cocos2d-x engine's Cocos2dxHelper (engine source, not served): the writable
// path and the assets path the engine reads its resources from.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static String sAssetsPath = "";

    public static void init(Activity activity) {
        sActivity = activity;
        Cocos2dxBitmap.setContext(activity);
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    /** The APK until setAssetsPath points the engine elsewhere (an expansion file). */
    public static String getAssetsPath() {
        // Unlike cocos2d-x, no OBB expansion file is looked for, so the APK stays the default.
        return sAssetsPath.isEmpty() ? sActivity.getApplicationInfo().sourceDir : sAssetsPath;
    }

    public static void setAssetsPath(String path) {
        sAssetsPath = path;
    }
}
