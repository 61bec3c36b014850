/*
 * Passes the game's achievement calls through to PlayGames. Unlocking hands the id straight over,
 * with no sign-in check. Viewing opens the achievements screen over IxriZaCore's game activity.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.google.android.gms.games.PlayGames;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * The account entry the game calls: the player's Google Play Games achievements.
 */
public class IxriZaAccount {
    public static final int REQUEST_CODE_ACHIEVEMENTS = 9003;

    /**
     * True while a player is signed in to Play Games.
     */
    public static boolean isGoogleAchievementUnlockable() {
        return PlayGames.isAuthenticated();
    }

    public static void unlockGoogleAchievement(String achievementId) {
        PlayGames.unlock(achievementId);
    }

    /**
     * Opens the Play Games achievements screen over the game's activity; nothing without a signed-in
     * player or a game activity.
     */
    public static void viewGoogleAchievementInfo() {
        Activity activity = IxriZaCore.getGameActivity();
        if (activity == null || !PlayGames.isAuthenticated()) {
            return;
        }
        try {
            // The screen's result comes back to that activity's onActivityResult with
            // REQUEST_CODE_ACHIEVEMENTS.
            activity.startActivityForResult(PlayGames.getAchievementsIntent(), REQUEST_CODE_ACHIEVEMENTS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
