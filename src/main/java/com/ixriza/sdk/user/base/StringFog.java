/*
 * Returns each string unchanged: decrypt gives back the very reference it receives, null included.
 */
package com.ixriza.sdk.user.base;

/**
 * Decodes the user center's hidden strings. Here every string stays as it is written.
 */
public final class StringFog {
    public static String decrypt(String data) {
        return data;
    }
}
