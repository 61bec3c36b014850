/*
 * Launches the game activity under Robolectric and checks what reaches Lua, read from the static
 * call record of Cocos2dxLuaJavaBridge. The other tests in this package share these helpers.
 * launch() empties the record and builds the activity. lua() idles the main looper and drains the
 * record. answerPermissions() replies to the permission request the activity left pending. Because
 * the record is static, a test must launch or drain before it asserts, or calls from an earlier
 * step show up.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixriza.sdk.core.IxriZaCore;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** Runs what the GL thread has queued and returns the Lua calls since the last look. */
    static List<String> lua() {
        // Idling comes first because the queued work runs on the main looper here; without it the
        // list would come back short.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Cocos2dxLuaJavaBridge.getCalls();
        Cocos2dxLuaJavaBridge.clearCalls();
        return calls;
    }

    static AppActivity launch() {
        // Cleared before building, so calls made during startup stay in the record and come back
        // from the next lua(), while those of earlier tests do not.
        Cocos2dxLuaJavaBridge.clearCalls();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Answers the activity's pending permission request the way the system does, one result per permission asked. */
    static void answerPermissions(Activity activity, int result) {
        // Robolectric records a permission request as an activity started for result; with none
        // pending this is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every answer takes the same value, so two storage permissions denied give {-1, -1}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The README's start command: launches the game, runs the first bridge calls Lua makes, prints what reached Lua. */
    @Test
    public void start() {
        AppActivity activity = launch();
        System.out.println("AppActivity started: APP_CHANNEL " + TargetConfigure.getAppChannel() + ", store "
                + TargetConfigure.getChannel() + ", beta " + TargetConfigure.isBeta() + ", OBB manager "
                + (AppActivity.getObbManager() != null) + ", SDK activity " + (IxriZaCore.getGameActivity() == activity) + ", report modules "
                + com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager.getInstance().deviceInfoInstances.keySet());
        // In the plain build the OBB step reports success at once, and with no link in the launch
        // intent the deep-link callback gets an empty argument.
        GoogleObbManager.startOBBAction();
        JavaUtils.getAppLink();
        JavaUtils.post2luaAppLink();
        List<String> calls = lua();
        for (String call : calls) {
            System.out.println("Lua <- " + call);
        }
        assertEquals(Arrays.asList("SoraDObbDownloadCallBack({msgCode='validateObbSuccess'})",
                "DeepLinking_Android_CallBackisDeepLinking()"), calls);
    }

    @Test
    public void startInitialisesBridgesWithTheManifestChannel() {
        AppActivity activity = launch();
        assertSame(activity, TargetConfigure.instance);
        assertSame(activity, JavaUtils.instance);
        assertSame(activity, AchievementModule.instance);
        assertSame(activity, GoogleObbManager.instance);
        assertSame(activity, IxriZaCore.getGameActivity());
        // These come from the test manifest's APP_CHANNEL meta-data: fortrpublish selects the
        // googleplay store and no beta.
        assertEquals("fortrpublish", TargetConfigure.getAppChannel());
        assertEquals("googleplay", TargetConfigure.getChannel());
        assertFalse(TargetConfigure.isBeta());
        assertEquals("YOUR_APP_KEY", TargetConfigure.getAppKey());

        // Editing Robolectric's own package record lets init() read a new channel without
        // relaunching.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("APP_CHANNEL", "forhuaweitest");
        // forhuaweitest selects the huawei store and turns the beta flag on.
        TargetConfigure.init(activity);
        assertEquals("huawei", TargetConfigure.getChannel());
        assertTrue(TargetConfigure.isBeta());
        // An unknown channel sets only the app channel; the store and beta flag stay as they were.
        metaData.putString("APP_CHANNEL", "forsomewhere");
        TargetConfigure.init(activity);
        assertEquals("forsomewhere", TargetConfigure.getAppChannel());
        assertEquals("huawei", TargetConfigure.getChannel());
        assertTrue(TargetConfigure.isBeta());
    }
}
