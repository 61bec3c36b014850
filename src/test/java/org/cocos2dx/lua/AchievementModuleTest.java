/*
 * Exercises AchievementModule's static calls from a launched AppActivity. It covers achievements
 * tied to the PlayGames sign-in state, checks for installed apps and the store, text sharing to
 * messaging apps, and saving or sharing an image under the storage permission. Results are
 * observed in three places: calls sent to Lua through AppActivityTest.lua, which returns only the
 * calls made since the previous read; intents recorded by the shadow activity, each taken once;
 * and toasts. Tests that need storage grant the permission on the application, while the
 * permission test answers the request through AppActivityTest.answerPermissions.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import and.onemt.ww.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.games.PlayGames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AchievementModuleTest.FileImageDecoder.class)
public class AchievementModuleTest {
    /** Robolectric's legacy graphics decodes no File source (MediaStore.insertImage reads one): a buffer it decodes. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder.Source createSource(File file) throws IOException {
            // Reads the whole file into memory and decodes from that buffer instead.
            return ImageDecoder.createSource(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
        }
    }


    /**
     * The Lua callback that both save and share report to. The outcome word follows in
     * parentheses.
     */
    private static final String SHARE = "userSDKManager_commonShare_callBack";

    /**
     * Registers a minimal package with the shadow package manager, so presence checks by package
     * name find it.
     */
    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Writes a 4 by 4 PNG into the app's files directory and returns its path for the save and
     * share calls.
     */
    private static String image(Activity activity) throws Exception {
        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    @Test
    public void googleAchievementsNeedASignedInPlayer() {
        AppActivity activity = AppActivityTest.launch();
        PlayGames.signOut();
        AchievementModule.unlockAchi("first_win");
        AchievementModule.showGoogleAchi();
        AchievementModule.isConnect();
        // While signed out, unlock and show do nothing, and isConnect reports false.
        assertEquals(singletonList("achievementModule_adnroid_callBackisConnect(false)"), AppActivityTest.lua());
        assertEquals(Collections.emptyList(), PlayGames.loadUnlocked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PlayGames.signIn();
        AchievementModule.unlockAchi("first_win");
        AchievementModule.upDateGoogleAchiList("castle_5, castle_10");
        AchievementModule.isConnect();
        // Once signed in, each unlock and each list entry is recorded, and showing starts the
        // achievements screen.
        AchievementModule.showGoogleAchi();
        // The list is split on commas without trimming.
        assertEquals(Arrays.asList("first_win", "castle_5", " castle_10"), PlayGames.loadUnlocked());
        assertEquals(singletonList("achievementModule_adnroid_callBackisConnect(true)"), AppActivityTest.lua());
        assertEquals(PlayGames.ACTION_VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void appChecksSettingsAndTextSharing() {
        AppActivity activity = AppActivityTest.launch();
        ShadowActivity shadow = shadowOf(activity);
        // Null and empty package names both count as not installed.
        assertFalse(AchievementModule.checkApkExist(null));
        assertFalse(AchievementModule.checkApkExist(""));
        assertFalse(AchievementModule.judgeGooglePlay());
        install(activity, "com.android.vending");
        // The store check passes only once its package is installed.
        assertTrue(AchievementModule.judgeGooglePlay());

        AchievementModule.openAlbumSetting();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent points at this app's own package URI.
        assertEquals("package:and.onemt.ww", settings.getDataString());
        AchievementModule.openWithFacebook("fb://page/1", "https://facebook.com/game");
        assertEquals("https://facebook.com/game", shadow.getNextStartedActivity().getDataString());
        install(activity, "com.facebook.katana");
        AchievementModule.openWithFacebook("fb://page/1", "https://facebook.com/game");
        // Without the app installed the web URL is opened, and with it installed the app URI is
        // opened.
        assertEquals("fb://page/1", shadow.getNextStartedActivity().getDataString());

        AchievementModule.sendTwitter("Join me");
        assertEquals("Twitter not Installed", ShadowToast.getTextOfLatestToast());
        AchievementModule.sendTelegram("Join me");
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
        AchievementModule.sendWhatsApp("Join me");
        // The failure text depends on the global TargetConfigure.s_channel: the _en string by
        // default and the other string for "ar".
        assertEquals(activity.getString(R.string.whatsapp_fail_en), ShadowToast.getTextOfLatestToast());
        TargetConfigure.s_channel = "ar";
        AchievementModule.sendWhatsApp("Join me");
        assertEquals(activity.getString(R.string.whatsapp_fail), ShadowToast.getTextOfLatestToast());
        // No share intent starts while the apps are absent.
        assertNull(shadow.getNextStartedActivity());

        for (String app : new String[] {"com.twitter.android", "org.telegram.messenger", "com.whatsapp"}) {
            install(activity, app);
        }
        AchievementModule.sendTwitter("Join me");
        AchievementModule.sendTelegram("Join me");
        AchievementModule.sendWhatsApp("Join me");
        // The check order is the reverse of the send order, as the recorded starts come back
        // last-first.
        for (String app : new String[] {"com.whatsapp", "org.telegram.messenger", "com.twitter.android"}) {
            Intent send = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(app, send.getPackage());
            assertEquals("text/plain", send.getType());
            assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
        }
        // With no text, WhatsApp gets a bare ACTION_SEND.
        AchievementModule.sendWhatsApp("");
        assertNull(shadow.getNextStartedActivity().getType());
    }

    @Test
    public void imagesAreSavedAndSharedThroughTheFileProvider() throws Exception {
        AppActivity activity = AppActivityTest.launch();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String png = image(activity);
        // The copy from a file that does not exist adds no report, so only one success reaches
        // Lua.
        AchievementModule.copyToPicturesDoucument(png, "shot");
        AchievementModule.copyToPicturesDoucument(png + ".missing", "shot");
        assertEquals(singletonList(SHARE + "(saveSuccess)"), AppActivityTest.lua());
        // Exactly one file lands in the external folder.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Sultans").list().length);

        AchievementModule.shareImages("Look", png);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Sharing starts a chooser for a result under the module's share request code, with the
        // share intent nested in it.
        assertEquals(AchievementModule.SHARE_RESPONSE_POST2APP_RESULT, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look", share.getStringExtra(Intent.EXTRA_TEXT));
        // The image goes out as a content URI under the app's provider authority.
        assertEquals("and.onemt.ww.provider", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        // Any result of the chooser, a cancel too, is reported as shared.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(singletonList(SHARE + "(shareSuccess)"), AppActivityTest.lua());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // While external storage is mounted, the document path is the external files directory.
        assertEquals(activity.getExternalFilesDir("").toString(), AchievementModule.getDocumentPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When unmounted, it falls back to the internal files directory with a trailing separator.
        assertEquals(activity.getFilesDir() + File.separator, AchievementModule.getDocumentPath());
    }

    @Test
    public void aSaveOrShareThatCannotBeWrittenIsReportedToLua() throws Exception {
        AppActivity activity = AppActivityTest.launch();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String png = image(activity);
        // A file where the Sultans folder goes: no copy can be written there.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Sultans").toPath(), new byte[0]);
        AchievementModule.copyToPicturesDoucument(png, "shot");
        AchievementModule.shareImages("Look", png);
        // Both the save and the share report SmallDeny, and no chooser is started.
        assertEquals(Collections.nCopies(2, SHARE + "(SmallDeny)"), AppActivityTest.lua());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void storagePermissionIsAskedThenReplayedOrDenied() throws Exception {
        AppActivity activity = AppActivityTest.launch();
        String png = image(activity);
        AchievementModule.copyToPicturesDoucument(png, "");
        // Without the permission the save is held, and a permission request goes out under the
        // save request code.
        assertEquals(AchievementModule.SAVE_RESPONSE_PERMSSION_RESULT, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        AppActivityTest.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // Granting replays the held save, which then reports success.
        assertEquals(singletonList(SHARE + "(saveSuccess)"), AppActivityTest.lua());

        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // A denial while the rationale flag is true is reported as SmallDeny.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        AchievementModule.shareImages("Look", png);
        AppActivityTest.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        // With the flag false, the denied save is reported as BigDeny.
        AchievementModule.copyToPicturesDoucument(png, "");
        AppActivityTest.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // This extra result under request code 1 adds no Lua report.
        activity.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(SHARE + "(SmallDeny)", SHARE + "(BigDeny)"), AppActivityTest.lua());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
