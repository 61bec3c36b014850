/*
 * Keeps one instance per process, made from the first context passed in; later contexts are
 * ignored. Each id is a random UUID made the first time it is asked for and stored under its key,
 * so it stays the same until the app's data is cleared.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's device ids, made once and kept in the app's preferences.
 */
public class IxriZaIdentifier {
    private static volatile IxriZaIdentifier instance;
    private final SharedPreferences prefs;

    private IxriZaIdentifier(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences("ixriza_identifier", Context.MODE_PRIVATE);
    }

    public static IxriZaIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaIdentifier.class) {
                if (instance == null) {
                    instance = new IxriZaIdentifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * The method is synchronized so that two threads asking at once cannot make two different ids
     * for one key; apply updates the in-memory prefs at once.
     */
    private synchronized String idFor(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getSdIdSync() {
        return idFor("sdid");
    }

    public String getAuthIdSync() {
        return idFor("authid");
    }
}
