/*
 * Entry activity on Cocos2d-x. onCreate starts the SDK core first, then the configuration, utility
 * and achievement modules, and last an OBB manager kept in a static field for getObbManager.
 * Result callbacks are forwarded only after the superclass has handled them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the program's start: it starts the SDK, sets up the bridges that Lua
 * calls and hands activity and permission results to the classes that handle them.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Static, so static code can reach it without the activity. It is null until onCreate has run
     * and is replaced if the activity is created again.
     */
    private static GoogleObbManager sObbManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxriZaCore.init(this);

        TargetConfigure.init(this);
        JavaUtils.init(this);
        AchievementModule.init(this, savedInstanceState);
        sObbManager = new GoogleObbManager();
        sObbManager.init(this);
    }

    public static GoogleObbManager getObbManager() {
        return sObbManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AchievementModule.onShareResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AchievementModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both modules get every permission result, each after the superclass.
        IxriZaPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
