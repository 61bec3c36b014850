/*
 * Receives connectivity-change broadcasts and passes them on to registered listeners. register
 * binds the shared instance to CONNECTIVITY_ACTION on a Context. Each broadcast is classified by
 * NetworkUtils.getNetworkType: listeners get onDisconnected when the result is NETWORK_NO, and
 * onConnected with the type otherwise. Listeners live in a single list on the shared instance and
 * are managed through static helpers that skip null and duplicate entries.
 */
package com.ixriza.ctk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：网络状态改变的广播
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * A plain ArrayList with no locking. Adding or removing listeners from inside a callback while
     * notifyListeners iterates would throw ConcurrentModificationException.
     */
    public List<NetworkListener> listeners = new ArrayList<>();

    public static class InstanceHolder {
        public static final NetworkStateReceiver INSTANCE = new NetworkStateReceiver();

        public static NetworkStateReceiver getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Public, so other instances can be created, but the static helpers only ever act on the
     * shared instance.
     */
    public NetworkStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. register only subscribes to this action anyway.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType netWorkState = NetworkUtils.getNetworkType(context);
            notifyListeners(netWorkState);
        }
    }

    private void notifyListeners(NetworkType type) {
        // Every listener gets the same single callback for one broadcast, called in the order the
        // listeners were added.
        if (type == NetworkType.NETWORK_NO) {
            for (NetworkListener listener : listeners) {
                listener.onDisconnected();
            }
        } else {
            for (NetworkListener listener : listeners) {
                listener.onConnected(type);
            }
        }
    }

    public static NetworkStateReceiver getInstance() {
        return InstanceHolder.getInstance();
    }

    public static void addListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        // The contains check keeps a listener from being added twice. It compares with equals, so
        // two listener objects that are equal count as one.
        if (getInstance().listeners != null && !getInstance().listeners.contains(listener)) {
            getInstance().listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        if (getInstance().listeners != null) {
            getInstance().listeners.remove(listener);
        }
    }

    public static void register(@NonNull Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(getInstance(), filter);
    }

    /**
     * Android throws IllegalArgumentException if the shared receiver is not currently registered
     * on this Context.
     */
    public static void unregister(@NonNull Context context) {
        context.unregisterReceiver(getInstance());
    }
}
