/*
 * decrypt is an identity function: every input, null included, comes back unchanged.
 */
package org.cocos2dx.lua;

/**
 * Decodes strings that the build hid. The decoder and its key are not part of this code, so the
 * text comes back as given.
 */
public class SimpleEncryptor {
    public static String decrypt(String text) {
        return text;
    }
}
