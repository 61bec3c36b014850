/*
 * The field is volatile, so a token set on one thread is seen on every other; it is null until
 * set.
 */
package com.ixriza.sdk.core.provider;

/**
 * Holds the device's push token, set by the push module when it gets one.
 */
public class PushProvider {
    private static volatile String pushToken;

    public static String getPushToken() {
        return pushToken;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }
}
