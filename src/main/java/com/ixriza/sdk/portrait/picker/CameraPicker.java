/*
 * Launches the system camera and keeps track of where the photo is written, so the host can fetch
 * it once the camera returns. takePhoto checks for a camera and permissions, picks an output Uri
 * by API level, and starts capture under CAMERA_REQUEST_CODE. photoFile and photoUri stay on the
 * instance, so getResultUri must be called on that same instance afterwards.
 */
package com.ixriza.sdk.portrait.picker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.portrait.AvatarConfig;
import com.ixriza.sdk.portrait.PermissionChecker;
import com.ixriza.sdk.portrait.callback.BaseCallback;

import java.io.File;

public class CameraPicker {
    public static final int CAMERA_REQUEST_CODE = 0x102;
    public static CameraPicker instance;
    public File photoFile;
    public Uri photoUri;
    /**
     * Set once at construction; takePhoto and getResultUri both branch on it, so for one instance
     * they always agree on where the photo lives.
     */
    public boolean usesScopedStorage;

    public CameraPicker() {
        // Android 10+ stores the capture through MediaStore instead of a file path
        usesScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static CameraPicker getInstance() {
        if (instance == null) {
            instance = new CameraPicker();
        }
        return instance;
    }

    public void takePhoto(final Activity activity, final BaseCallback callback) {
        if (!getInstance().hasCamera(activity)) {
            if (callback != null) {
                callback.onError(1007);
            }
            return;
        }
        PermissionChecker.checkPermissions(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    photoFile = createPhotoFile(AvatarConfig.CAMERA_DIR);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (usesScopedStorage) {
                        photoUri = ImageCropper.getInstance().createOutputUri(activity);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                        photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(1005);
                    }
                    IxriZaLogger.logError(e);
                }
            }

            @Override
            public void onDenied(String permission) {
                if (callback == null)
                    return;
                // Only a denied WRITE_EXTERNAL_STORAGE is reported; other denials end without a
                // callback.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    callback.onError(1000);
                }
            }
        });
    }

    private File createPhotoFile(String folder) {
        File file = new File(folder);
        file.mkdirs();
        // The folder is joined without a separator, so it needs a trailing one: ".../cam/" at time
        // 12345 gives ".../cam/12345.png".
        String filePath = folder + System.currentTimeMillis() + ".png";
        return new File(filePath);
    }

    public Uri getResultUri() {
        if (usesScopedStorage) {
            if (photoUri == null)
                return null;
            return photoUri;
        } else {
            // Null when no capture was started or nothing was written to photoFile.
            if (photoFile == null || !photoFile.exists())
                return null;
            return Uri.fromFile(photoFile);
        }
    }

    public boolean hasCamera(Context context) {
        // Without a context or package manager the device is assumed to have a camera, so
        // takePhoto goes on to the permission check.
        if (context == null || context.getPackageManager() == null)
            return true;
        else
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
