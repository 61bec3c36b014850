/*
 * IxriZaCore holds one of these, RELEASE unless set otherwise.
 */
package com.ixriza.sdk.core.http;

/**
 * The server environment the SDK talks to.
 */
public enum OneMTSDKHttpEnvironment {
    DEBUG,
    PRE_RELEASE,
    RELEASE
}
