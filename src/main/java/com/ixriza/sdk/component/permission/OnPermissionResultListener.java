/*
 * IxriZaPermission removes the waiting listener before answering, so each request gets one answer.
 */
package com.ixriza.sdk.component.permission;

import java.util.List;

/**
 * The answer to a runtime permission request.
 */
public interface OnPermissionResultListener {
    void onGranted();

    /**
     * @param deniedPermissions the requested permissions that were not granted
     */
    void onDenied(List<String> deniedPermissions);
}
