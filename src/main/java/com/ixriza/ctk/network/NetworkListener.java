/*
 * Connectivity callbacks: one for losing the network, one for connecting, with its NetworkType.
 */
package com.ixriza.ctk.network;

/**
 * 作用：网络状态监听
 */
public interface NetworkListener {
    void onDisconnected();

    void onConnected(NetworkType type);
}
