/*
 * Launches the system camera for a photo and keeps the output location so it can be read back once
 * the camera returns. takePhoto checks for a camera and for permission, then picks the output URI
 * by platform level. On Android 10 and up it is a fresh MediaStore entry from the cropper, on
 * Android 7 to 9 it is a MediaStore row pointing at a timestamped file, and below that it is a
 * plain file URI. The URI is stored in this object and recorded in the media settings before the
 * capture intent starts under request code 34. getResultUri reads these fields afterwards.
 */
package sdk.media.internal.core.picker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.BaseCallback;

import java.io.File;

import sdk.media.internal.core.MediaConfig;
import sdk.media.internal.core.MediaSettings;

public class CameraCapture {

    public static CameraCapture instance;
    
    public File photoFile;
    
    /**
     * True from Android 10. It is fixed at construction and decides both how takePhoto builds the
     * output URI and how getResultUri reads it back.
     */
    public boolean scopedStorage;
    public Uri photoUri;
    
    public static CameraCapture getInstance(){
        if(instance == null){
            instance = new CameraCapture();
        }
        return instance;
    }

    public CameraCapture(){
        scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
    
    public void takePhoto(final Activity activity, final BaseCallback callback){
        Context context = activity;
        // Without a camera, the callback gets 1007 and nothing starts. With a null callback the
        // check is bypassed and launching is still tried.
        if(!getInstance().hasCamera(context) && null != callback){
            callback.onError(1007);
            return;
        }

        PermissionChecker.c(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                try {
                    photoFile = newTimestampedFile(MediaConfig.PHOTO_DIR);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if(scopedStorage){
                        photoUri = ImageCropper.getInstance().createOutputUri(activity);
                    }else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            // Register the file with MediaStore so the camera app gets a content URI instead of a file URI.
                            ContentValues values = new ContentValues(1);
                            values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                            photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }else {
                            photoUri = Uri.fromFile(photoFile);
                        }
                    }
                    MediaSettings.getInstance().recordPhotoUri(photoUri);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    activity.startActivityForResult(intent, 34);
                }catch (Exception e){
                    // Any failure while building the URI or starting the camera reports 1005, and
                    // no capture is started.
                    if(null != callback) callback.onError(1005);
                    IxriZaLogger.logError(e);
                }
            }

            @Override
            public void onDenied(String permission) {
                if(null == callback) return;
                // Only a denied WRITE_EXTERNAL_STORAGE is reported (1000). Any other denied
                // permission leaves the callback uncalled.
                if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)){
                    callback.onError(1000);
                }
            }
        });
    }

    public Uri getResultUri() {
        if(scopedStorage){
            if(photoUri == null) return null;
            return photoUri;
        }else {
            // If the camera wrote nothing to the file, null is returned rather than a URI to a
            // missing file.
            if(null == photoFile || !photoFile.exists()) return null;
            return Uri.fromFile(photoFile);
        }
    }

    private File newTimestampedFile(String dir) {
        new File(dir).mkdirs();//make sure folder exist
        long time = System.currentTimeMillis();
        // The path is dir plus the millisecond time plus .png, with no separator added, so dir
        // must end with one. For example, dir /a/p/ and time 123 give /a/p/123.png.
        return new File(new StringBuilder(dir).append(time).append(".png").toString());
    }

    public boolean hasCamera(Context context) {
        // With no context or package manager, the check assumes a camera exists and lets takePhoto
        // proceed.
        if(context == null || context.getPackageManager() == null){
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
