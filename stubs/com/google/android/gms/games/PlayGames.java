// Stands in for Google Play Games (sign-in and achievements; a Google service, not here): no
// player is signed in unless a caller signs one in; achievements unlock only for a signed-in player.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlayGames {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static boolean authenticated;
    private static final Set<String> unlocked = new LinkedHashSet<>();

    public static synchronized void signIn() {
        authenticated = true;
    }

    /**
     * Signing out here also forgets unlocked achievements, which Play Games keeps on the player's
     * account.
     */
    public static synchronized void signOut() {
        authenticated = false;
        unlocked.clear();
    }

    public static synchronized boolean isAuthenticated() {
        return authenticated;
    }

    /** Ignored for a player who is not signed in. */
    public static synchronized void unlock(String achievementId) {
        if (authenticated) {
            unlocked.add(achievementId);
        }
    }

    public static synchronized List<String> loadUnlocked() {
        return new ArrayList<>(unlocked);
    }

    /** The Play Games screen of the player's achievements. */
    public static Intent getAchievementsIntent() {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS).setPackage("com.google.android.gms");
    }
}
