/*
 * Checks for and downloads the game's expansion (OBB) file, and reports results to Lua as string
 * messages. checkAndDownloadExpansion is reached through startOBBAction and runs on the UI thread.
 * Outside OBB mode it reports success at once. In OBB mode it first makes sure the file can be
 * read or its folder written, asking for storage permission if needed, then validates a delivered
 * file or starts the downloader service. The downloader library calls back through the
 * IDownloaderClient methods, and every message goes through syncObbProgress to the Lua global
 * SoraDObbDownloadCallBack on the GL thread. init must run first, since every path uses the static
 * activity.
 */
package org.cocos2dx.lua;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.core.IxriZaPermission;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GoogleObbManager implements IDownloaderClient {
    /**
     * Static, so it is shared by every manager; it is used for resources, save paths, threads and
     * permission requests.
     */
    public static Cocos2dxActivity instance = null;

    /**
     * Created in startDownloadObb only when the service reports that a download is needed; it
     * stays null otherwise, which startDownloadWithPerssmision checks before connecting.
     */
    public IStub mDownloaderClientStub;
    /**
     * Proxy to the downloader service, set in onServiceConnected after the stub connects.
     */
    public IDownloaderService mRemoteService;
    /**
     * Last state passed to onDownloadStateChanged, stored through setState.
     */
    public int mState;
    public boolean mCancelValidation;
    public final float SMOOTHING_FACTOR = 0.005f;
    public boolean mStatePaused;

    public static native void nativeUncompressObbZip(String comp_dir, String dest_dir);

    /**
     * Writes the static field, so the latest call sets the activity for every manager.
     */
    public void init(Cocos2dxActivity ins) {
        instance = ins;
    }
    
    /**
     * Static so callers need no manager reference; it does nothing when AppActivity returns no
     * manager.
     */
    public static void startOBBAction() {
        if (AppActivity.getObbManager() != null) {
            AppActivity.getObbManager().checkAndDownloadExpansion();
        }
    }

    /**
     * 去验证下载zip包的状态
     */
    public void checkAndDownloadExpansion() {
        // The whole decision runs on the UI thread; results still reach Lua on the GL thread
        // through syncObbProgress.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the same success text that validateXAPKZipFiles sends, but
                // syncObbProgress only changes the asset path for it in OBB mode, so here the path
                // is left as it is.
                if (!getIsObbMode()) { //if is not obb mode ,return call back success
                    String result = String.format("{msgCode='validateObbSuccess'}");
                    syncObbProgress(result);
                } else {
                    if (canReadObb()) {   //if is obb mode and can read obb,
                        startValidationWithPermission();
                    } else {
                        // An OBB that cannot be opened can still be fetched if its folder is
                        // writable; permission is requested only when neither works.
                        if (canWriteIntoObbDir()) {
                            startValidationWithPermission();
                        } else {
                            IxriZaPermission.requestSDCardPermission(instance, new OnPermissionResultListener() {
                                @Override
                                public void onGranted() {
                                    startValidationWithPermission();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    // A denial ends the process with status 0; no branch continues
                                    // without storage access.
                                    System.exit(0);
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    /**
     * An OBB with the expected size and a 0 file status goes straight to validation; otherwise a
     * download starts, after a permission request if the folder is not writable.
     */
    private void startValidationWithPermission() {
        if (!expansionFilesDelivered()) {
            if (canWriteIntoObbDir()) {
                startDownloadWithPerssmision();
            } else {
                //check write sdcard permission
                IxriZaPermission.requestSDCardPermission(instance, new OnPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        startDownloadWithPerssmision();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        System.exit(0);
                    }
                });
            }
        } else {
            validateXAPKZipFiles();

        }
    }

    /**
     * startDownloadObb must run first because it is what creates the stub; connecting lets the
     * service deliver its callbacks to this client.
     */
    private void startDownloadWithPerssmision() {
        startDownloadObb();
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(instance);
        }
    }

    /**
     * bResult records failure, so the method returns true only when the OBB at its save path could
     * be opened and closed.
     */
    private boolean canReadObb() {
        String strObbFilePath = Helpers.generateSaveFileName(instance, getObbFileName());
        boolean bResult = false;
        try {
            BufferedReader buf = new BufferedReader(new FileReader(strObbFilePath));
            buf.close();
            bResult = false;
        } catch (IOException e) {
            bResult = true;
        }
        return !bResult;
    }

    /**
     * Probes write access by creating a file named dummy in the OBB save folder, with the same
     * inverted flag as canReadObb; the created file stays on disk.
     */
    private boolean canWriteIntoObbDir() {
        String strObbFilePath = Helpers.generateSaveFileName(instance, "dummy");
        boolean bResult = false;
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(strObbFilePath));
            buf.close();
            bResult = false;
        } catch (IOException e) {
            bResult = true;
        }
        return !bResult;
    }

    /**
     * Builds the main expansion file name from the app's versionCode, falling back to 1 if the
     * package lookup fails; versionCode 42, for example, gives main.42.<package>.obb.
     */
    public String getObbFileName() {
        String versionCode = "1";
        try {
            PackageInfo info = instance.getPackageManager()
                    .getPackageInfo(instance.getApplicationInfo().packageName, 0);
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Helpers.getExpansionAPKFileName(instance, true, Integer.parseInt(versionCode));
    }

    public String getObbZipRootForDebug() {
        return Helpers.generateSaveFileName(instance, "");
    }

    //   是否支持OBB模式
    public boolean getIsObbMode() {
        // Only the exact text true in the apk_expansion_file_obb resource enables OBB mode; any
        // other value, True included, turns it off.
        String strSupportObb = instance.getResources().getString(
                Helpers.getStringResource(instance, "apk_expansion_file_obb"));

        return strSupportObb.equals("true");
    }

    /**
     * 验证ObbZip包 和 下载状态
     */
    public boolean expansionFilesDelivered() {
        // Two checks must both pass: the file exists with the size given in
        // apk_expansion_file_size, and Helpers.getFileStatus reports 0 for it.
        String obbFileName = getObbFileName();

        if (!quickValidataZipFiles())
            return false;
        // 验证obb文件 的状态
        boolean fileDelivered = Helpers.getFileStatus(instance, obbFileName) == 0;

        return fileDelivered;
    }

    public boolean quickValidataZipFiles() {
        String strFileSize = instance.getResources().getString(
                Helpers.getStringResource(instance, "apk_expansion_file_size"));

        String obbFileName = getObbFileName();
        // Long.parseLong throws if the size resource is not a plain number.
        long lFileSize = Long.parseLong(strFileSize);

        boolean bResult = false;

        if (Helpers.doesFileExist(instance, obbFileName, lFileSize, false))
            bResult = true;

        return bResult;
    }


    @Override
    public void onServiceConnected(Messenger messenger) {
        // The library calls this once the stub connects; giving the service the stub's messenger
        // is what routes progress and state changes back to this object.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    public void startDownloadObb() {
        // Returns at once for a delivered file, so in that case no service is started and no stub
        // is created.
        if (expansionFilesDelivered())
            return;

        try {
            Intent launchIntent = instance.getIntent();
            // The notification intent reopens this same activity class with the launch intent's
            // action and categories, so tapping the download notification returns to the game.
            Intent intentToLaunchThisActivityFromNotification = new Intent(instance, instance.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            int startDowloandFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From API level S on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there; older levels get FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                startDowloandFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(instance, 0,
                    intentToLaunchThisActivityFromNotification, startDowloandFlag);

            // Starts GoogleObbDownloaderService only if the library decides a download is
            // required; the return value picks the next step.
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(instance, pendingIntent,
                    GoogleObbDownloaderService.class);

            // The stub is created only when the service reports that a download is needed.
            // startDownloadWithPerssmision then connects it. Otherwise the file there is validated,
            // so Lua still gets its result.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleObbDownloaderService.class);
                return;
            }
            validateXAPKZipFiles();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 进度UI change
     *
     * @param newProgress 进度
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo newProgress) {
        // The percent is truncated by integer division after multiplying by 100: 250 of 1000 bytes
        // gives 25, and 999 of 1000 gives 99.
        String strProgress = Long.toString(newProgress.mOverallProgress * 100 / newProgress.mOverallTotal);
        String strFileRate = Helpers.getDownloadProgressString(newProgress.mOverallProgress,
                newProgress.mOverallTotal);
        // Messages are written as Lua table literals with single-quoted values, not as JSON.
        String result = String.format("{msgCode='UpdateProgress', progressRate='%s', fileRate='%s'}", strProgress,
                strFileRate);

        syncObbProgress(result);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Every state is recorded, including those that get no handling below.
        setState(newState);

        switch (newState) {
            // Active and paused states send nothing; Lua hears only of completion and failure.
            case IDownloaderClient.STATE_DOWNLOADING:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL: {
                break;
            }
            case STATE_COMPLETED: {
                //下载完成
                validateXAPKZipFiles();
                break;
            }

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: {

                break;
            }
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_CANCELED: {

                // The raw state number reaches Lua as errorCode, so Lua has to know the library's
                // state constants.
                String result = String.format("{msgCode='DownloadError', errorCode=%d}", newState);
                syncObbProgress(result);
                break;
            }
            default:
                break;
        }
    }

    public void syncObbProgress(final String result) {
        // The Lua bridge is called on the GL thread, where Cocos2d-x runs the Lua engine.
        instance.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // Success is recognised by its exact text, so that string must stay the same
                // everywhere it is built. In OBB mode the asset path is switched to the OBB file
                // before Lua is told.
                if (result.equals("{msgCode='validateObbSuccess'}") && getIsObbMode()) {
                    Cocos2dxHelper.setAssetsPath(Helpers.generateSaveFileName(instance, getObbFileName()));
                }
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("SoraDObbDownloadCallBack", result);
            }

        });
    }

    /**
     * 校验下载的ObbZip文件是否存在
     */
    public void validateXAPKZipFiles() {
        {
            // validateObbStart always goes out first, so Lua sees a start message before the fail
            // or success message below.
            String result = String.format("{msgCode='validateObbStart'}");
            syncObbProgress(result);
        }

        String strFileSize = instance.getResources()
                .getString(Helpers.getStringResource(instance, "apk_expansion_file_size"));

        String obbFileName = getObbFileName();


        long lFileSize = Long.parseLong(strFileSize);

        // Only existence and size are checked here, not getFileStatus, so this test is looser than
        // expansionFilesDelivered.
        if (!Helpers.doesFileExist(instance, obbFileName, lFileSize, false)) {
            String result = String.format("{msgCode='validateObbFail'}");
            syncObbProgress(result);
        } else {
            //不解压缩包

            String result = String.format("{msgCode='validateObbSuccess'}");
            syncObbProgress(result);
        }

    }


    public void setState(int newState) {
        // The comparison only skips rewriting an equal value; the result is the same either way.
        if (mState != newState) {
            mState = newState;
        }
    }


    public void onValidateProgress(DownloadProgressInfo progress) {
        // This uses the same message and truncated percent as onDownloadProgress, so Lua cannot
        // tell validation progress from download progress.
        final String strProgress = Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal);
        String strFileRate = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);

        String result = String.format("{msgCode='UpdateProgress', progressRate='%s', fileRate='%s'}", strProgress,
                strFileRate);

        syncObbProgress(result);
    }

}
