/*
 * Drives the OBB expansion-file flow and checks its reports to Lua, which all arrive as
 * SoraDObbDownloadCallBack calls. ObbAppActivity turns the OBB build on and sets the expected file
 * size through its resources, so each test picks the size before launch, and the file is written
 * at the path Helpers gives. A file of the right size is validated and becomes the assets path. A
 * missing file leads first to the storage permission, then to the download service, whose progress
 * and state come back through the manager's client stub.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.core.IxriZaPermission;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class GoogleObbManagerTest {
    /**
     * Every OBB report calls this Lua function, and lua(...) builds the expected calls from it.
     */
    private static final String CALLBACK = "SoraDObbDownloadCallBack";

    /** The game built in OBB mode, with an expansion file of obbSize bytes. */
    public static class ObbAppActivity extends AppActivity {
        /**
         * Static so that launchObb can set it before the activity exists; it keeps that value for
         * any later launch until it is set again.
         */
        static String obbSize;
        private Resources obbResources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Built once and reused, so every lookup after the first goes through the same
            // override.
            if (obbResources == null) {
                obbResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Matched by entry name. apk_expansion_file_obb reads "true", which turns
                        // OBB mode on, and apk_expansion_file_size reads obbSize, so "3" expects a
                        // 3-byte file. Every other string comes from the real resources, and only
                        // getString(int) is overridden.
                        String name = getResourceEntryName(id);
                        return name.equals("apk_expansion_file_obb") ? "true"
                                : name.equals("apk_expansion_file_size") ? obbSize : super.getString(id);
                    }
                };
            }
            return obbResources;
        }
    }

    private static ObbAppActivity launchObb(String size) {
        ObbAppActivity.obbSize = size;
        Cocos2dxLuaJavaBridge.clearCalls();
        return Robolectric.buildActivity(ObbAppActivity.class).setup().get();
    }

    private static List<String> lua(String... msgCodes) {
        return Arrays.stream(msgCodes).map(m -> CALLBACK + "({msgCode='" + m + "'" + "})").toList();
    }

    @Test
    public void deliveredExpansionFileIsValidatedAndBecomesTheAssetsPath() throws Exception {
        AppActivity plain = AppActivityTest.launch();
        // The plain build reports success without validateObbStart and keeps the APK's sourceDir
        // as the assets path.
        GoogleObbManager.startOBBAction();
        assertEquals(lua("validateObbSuccess"), AppActivityTest.lua());
        assertEquals(plain.getApplicationInfo().sourceDir, Cocos2dxHelper.getAssetsPath());

        ObbAppActivity activity = launchObb("3");
        // The expected main file is written with 3 bytes ("zip"), matching size "3", so validation
        // passes and the file becomes the assets path.
        String obb = Helpers.generateSaveFileName(activity, AppActivity.getObbManager().getObbFileName());
        new File(obb).getParentFile().mkdirs();
        Files.write(new File(obb).toPath(), "zip".getBytes());
        GoogleObbManager.startOBBAction();
        assertEquals(lua("validateObbStart", "validateObbSuccess"), AppActivityTest.lua());
        assertEquals(obb, Cocos2dxHelper.getAssetsPath());
    }

    @Test
    public void missingExpansionFileIsDownloadedAfterTheStoragePermission() throws Exception {
        ObbAppActivity activity = launchObb("6");
        GoogleObbManager manager = AppActivity.getObbManager();
        GoogleObbDownloaderService service = Robolectric.setupService(GoogleObbDownloaderService.class);
        // Binding to the download service class now yields this service's binder, so the manager's
        // stub gets a working messenger when it connects.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, GoogleObbDownloaderService.class), service.onBind(null));
        GoogleObbManager.startOBBAction();
        // There is no file and no storage permission yet, so the manager asks for the permission
        // first and starts nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        // Granted in the shadow before answering, so a later permission check agrees with the
        // answer.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        AppActivityTest.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // Once the permission is granted, the marshaller starts the download service, since it
        // always answers that a download is needed.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GoogleObbDownloaderService.class.getName(), started.getComponent().getClassName());
        // The stand-in service has no licensing server to get the file's URL from.
        assertEquals(Arrays.asList(CALLBACK + "({msgCode='DownloadError', errorCode=16})"), AppActivityTest.lua());

        // What Google Play reports next, through the client's messenger.
        IDownloaderClient play = DownloaderClientMarshaller.CreateProxy(manager.mDownloaderClientStub.getMessenger());
        // 4 << 20 bytes in all with 1 << 20 done gives progressRate 25 and fileRate "1.00MB /
        // 4.00MB". The messages reach the client on the main looper, so they surface only when
        // lua() idles it.
        play.onDownloadProgress(new DownloadProgressInfo(4 << 20, 1 << 20));
        // A change to the downloading state sends nothing to Lua, as the single expected call
        // shows, but it is kept in mState.
        play.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertEquals(Arrays.asList(CALLBACK + "({msgCode='UpdateProgress', progressRate='25', fileRate='1.00MB / 4.00MB'})"),
                AppActivityTest.lua());
        assertEquals(IDownloaderClient.STATE_DOWNLOADING, manager.mState);
        File obb = new File(Helpers.generateSaveFileName(activity, manager.getObbFileName()));
        obb.getParentFile().mkdirs();
        // "short" is 5 bytes against the expected 6, so the validation run on completion fails.
        Files.write(obb.toPath(), "short".getBytes());
        play.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(lua("validateObbStart", "validateObbFail"), AppActivityTest.lua());
    }

    /** Google Play's answer when its own record has the expansion file delivered. */
    @Implements(DownloaderClientMarshaller.class)
    public static class NoDownloadRequired {
        /**
         * Answers that no download is needed whatever the arguments, so the manager goes straight
         * to validating the file it finds.
         */
        @Implementation
        protected static int startDownloadServiceIfRequired(Context c, PendingIntent p, Class<?> s) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
    }

    @Test
    @Config(shadows = NoDownloadRequired.class)
    public void fileOfTheWrongSizeThatNeedsNoDownloadFailsValidation() throws Exception {
        ObbAppActivity activity = launchObb("6");
        File obb = new File(Helpers.generateSaveFileName(activity, AppActivity.getObbManager().getObbFileName()));
        obb.getParentFile().mkdirs();
        // The file has 5 bytes against 6, and with no download to wait for, the wrong size is
        // reported as validateObbFail.
        Files.write(obb.toPath(), "short".getBytes());
        GoogleObbManager.startOBBAction();
        assertEquals(lua("validateObbStart", "validateObbFail"), AppActivityTest.lua());
    }

    @Test
    public void storagePermissionRequestAnswersWhatWasRefused() {
        AppActivity activity = AppActivityTest.launch();
        List<List<String>> answers = new ArrayList<>();
        OnPermissionResultListener listener = new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                answers.add(Collections.emptyList());
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                answers.add(deniedPermissions);
            }
        };
        // Asks for both storage permissions; the answer below denies each, so the listener gets
        // both names in the order asked.
        IxriZaPermission.requestSDCardPermission(activity, listener);
        AppActivityTest.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // Results for another request code reach no listener.
        activity.onRequestPermissionsResult(IxriZaPermission.REQUEST_CODE_SD_CARD + 1, new String[0], new int[0]);
        // Exactly one answer arrived: the denied pair from the real request, and nothing from the
        // mismatched request code.
        assertEquals(Arrays.asList(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)), answers);
    }
}
