/*
 * Connection kinds: Wi-Fi, cellular generations, unknown, and NETWORK_NO for no connection.
 */
package com.ixriza.ctk.network;

/**
 * 作用：网络类型
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_5G,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
