/*
 * Lets the user choose an image through the system content chooser and forwards the choice to
 * ImageCropper. pickImage requests permissions and starts the chooser under GALLERY_REQUEST_CODE;
 * the host then passes the result intent to onImagePicked, which hands the Uri to crop.
 */
package com.ixriza.sdk.portrait.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.portrait.PermissionChecker;
import com.ixriza.sdk.portrait.callback.BaseCallback;

public class GalleryPicker {
    public static final int GALLERY_REQUEST_CODE = 0x101;
    public static GalleryPicker instance;

    public GalleryPicker() {
    }

    public static GalleryPicker getInstance() {
        if (instance == null) {
            instance = new GalleryPicker();
        }
        return instance;
    }

    public void pickImage(final Activity activity, final BaseCallback baseCallback) {
        PermissionChecker.checkPermissions(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits results to Uris that can be opened as streams, so the
                // cropper can read the source.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }

            @Override
            public void onDenied(String permission) {
                // Unlike the camera path, any denied permission is reported as 1000.
                if (baseCallback != null) {
                    baseCallback.onError(1000);
                }
            }
        });
    }

    public void onImagePicked(Activity activity, Intent intent, BaseCallback callback) {
        Uri sourceUri = intent.getData();

        // A result intent without a data Uri reports -1 and no crop is started.
        if (sourceUri == null) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        ImageCropper.getInstance().crop(activity, sourceUri);
    }
}
