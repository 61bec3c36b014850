// Stands in for the APK-expansion downloader library (Google Play, not served): expansion file
// names, where they are saved, the size check and the progress text.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    /** &lt;external storage&gt;/Android/obb/&lt;package&gt;, where Google Play puts the expansion files. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    /** main.&lt;versionCode&gt;.&lt;package&gt;.obb, or patch.… for a patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** True when the file is there with the given size; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** 0 when the saved file can be read, 1 when it is missing or unreadable. */
    public static int getFileStatus(Context c, String fileName) {
        File file = new File(generateSaveFileName(c, fileName));
        return file.isFile() && file.canRead() ? 0 : 1;
    }

    /** The app's string resource of that name, 0 when there is none. */
    public static int getStringResource(Context c, String name) {
        // Resolved by name at run time, so a missing resource gives 0, unlike the library's
        // compiled R.string ids.
        return c.getResources().getIdentifier(name, "string", c.getPackageName());
    }

    /** The app's string resource that names the state (state_completed...), 0 when there is none. */
    public static int getDownloaderStringResourceIDFromState(Context c, int state) {
        String name;
        switch (state) {
            case IDownloaderClient.STATE_IDLE: name = "state_idle"; break;
            case IDownloaderClient.STATE_FETCHING_URL: name = "state_fetching_url"; break;
            case IDownloaderClient.STATE_CONNECTING: name = "state_connecting"; break;
            case IDownloaderClient.STATE_DOWNLOADING: name = "state_downloading"; break;
            case IDownloaderClient.STATE_COMPLETED: name = "state_completed"; break;
            case IDownloaderClient.STATE_PAUSED_ROAMING: name = "state_paused_roaming"; break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: name = "state_paused_sdcard_unavailable"; break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: name = "state_failed_unlicensed"; break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: name = "state_failed_fetching_url"; break;
            case IDownloaderClient.STATE_FAILED_CANCELED: name = "state_failed_cancelled"; break;
            // States not listed, such as the library's network and Wi-Fi pauses, fall to
            // state_unknown here, where the library names each one.
            default: name = "state_unknown"; break;
        }
        return getStringResource(c, name);
    }

    /** "1.50MB / 3.00MB"; "" for a total of 0. */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / (1024.0 * 1024.0),
                overallTotal / (1024.0 * 1024.0));
    }
}
