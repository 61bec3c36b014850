/*
 * Starts a square uCrop session on a source image and chooses where the cropped JPEG is written.
 * On Android 10 and later the destination is a new MediaStore row from createOutputUri, which
 * CameraPicker also uses for capture output; earlier versions write a timestamped file under
 * AvatarConfig.CROP_DIR. The crop result returns to the host activity under CROP_REQUEST_CODE.
 */
package com.ixriza.sdk.portrait.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixriza.sdk.portrait.AvatarConfig;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ImageCropper {
    public static final int CROP_REQUEST_CODE = 0x103;
    public static ImageCropper instance;
    public boolean usesScopedStorage;

    public ImageCropper() {
        usesScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static ImageCropper getInstance() {
        if (instance == null) {
            instance = new ImageCropper();
        }
        return instance;
    }

    public void crop(Activity activity, Uri sourceUri) {
        // A null source starts nothing and reports nothing.
        if (sourceUri == null) {
            return;
        }

        Uri destUri;
        if (usesScopedStorage) {
            destUri = createOutputUri(activity);
        } else {
            File destFile = createImageFile(AvatarConfig.CROP_DIR);
            destUri = Uri.fromFile(destFile);
        }
        UCrop.Options options = new UCrop.Options();
        options.setShowCropFrame(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        options.setHideBottomControls(true);
        // The result is capped at size on both sides; with a size of 300 and aspect 1:1 the output
        // is at most 300x300, stored as JPEG at quality 80.
        int size = AvatarConfig.getSize();
        UCrop.of(sourceUri, destUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(size, size)
                .start(activity, CROP_REQUEST_CODE);
    }

    private File createImageFile(String folder) {
        File file = new File(folder);
        file.mkdirs();
        // Named like the camera file but with .jpg, matching the JPEG compression; the folder must
        // end with a separator.
        String filePath = folder + System.currentTimeMillis() + ".jpg";
        return new File(filePath);
    }

    public Uri createOutputUri(Activity activity) {
        // Uses the external media store when storage is mounted, otherwise the internal one; the
        // row is inserted empty and filled by whoever writes to the Uri.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

}
