/*
 * Asks for storage access and routes the answer back to the caller's listener.
 * requestSDCardPermission checks each permission, asks only for the missing ones and parks the
 * listener under REQUEST_CODE_SD_CARD until the result is forwarded here.
 */
package com.ixriza.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. The activity that asks forwards its onRequestPermissionsResult
 * here, which answers the waiting listener.
 */
public class IxriZaPermission {
    public static final int REQUEST_CODE_SD_CARD = 10101;
    private static final String[] SD_CARD_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds one listener per request code; a second request made before the first is answered
     * takes its place.
     */
    private static final Map<Integer, OnPermissionResultListener> pending = new HashMap<>();

    /**
     * Answers onGranted at once when storage access is already granted; otherwise asks for the
     * missing permissions and answers when the result comes back.
     */
    public static void requestSDCardPermission(Activity activity, OnPermissionResultListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : SD_CARD_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // No listener is parked on this path, so onGranted runs synchronously on the caller's
        // thread, before any system prompt.
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        pending.put(REQUEST_CODE_SD_CARD, listener);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_SD_CARD);
    }

    /**
     * Granted only when every requested permission was; an interrupted request (empty results)
     * counts as denied. Other request codes are not ours and are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The listener is taken out with remove rather than get, so a repeated or late result for
        // the same code finds no listener and is ignored.
        OnPermissionResultListener listener = pending.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // permissions and grantResults are read in parallel: index i names the permission
                // of result i.
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() && grantResults.length > 0) {
            listener.onGranted();
        } else {
            // For example, results [granted, denied] call onDenied with the second permission, and
            // empty results call onDenied with an empty list.
            listener.onDenied(denied);
        }
    }
}
