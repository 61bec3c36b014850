/*
 * Asks ConnectivityManager for the active network. The result is false before IxriZaCore.init,
 * with no active network, or while that network is still connecting. The call needs the
 * ACCESS_NETWORK_STATE permission.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

public class NetWorkUtil {
    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected() {
        Context context = IxriZaCore.getApplicationContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
