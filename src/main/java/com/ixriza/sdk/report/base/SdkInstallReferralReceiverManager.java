/*
 * Registers each receiver for ACTION_INSTALL_REFERRER on IxriZaCore's application context. The
 * receiver stays registered until the process ends, since nothing here unregisters it. This needs
 * IxriZaCore.init to have set the application first.
 */
package com.ixriza.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.ixriza.sdk.core.IxriZaCore;

/**
 * Registers the report channels' install-referrer receivers with the application.
 */
public class SdkInstallReferralReceiverManager {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static final SdkInstallReferralReceiverManager INSTANCE = new SdkInstallReferralReceiverManager();

    public static SdkInstallReferralReceiverManager getInstance() {
        return INSTANCE;
    }

    public void registerBroadcastReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_REFERRER);
        Context context = IxriZaCore.getApplicationContext();
        // The referrer is sent by the store app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
