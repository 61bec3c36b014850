/*
 * Video selection works in two steps. pickVideo checks permission and opens the system content
 * picker for openable videos under request code 51. The activity then passes the returned Intent
 * to handleVideoResult. That method signals onVideoCompressBefore and hands the URI to the
 * compressor, whose callback later reports success or error. A denial reports 1000. getInstance
 * uses double-checked locking on a volatile field.
 */
package sdk.media.internal.core.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

public class VideoPicker {

    public static volatile VideoPicker instance;
    
    public static VideoPicker getInstance(){
        if(null == instance){
            synchronized (VideoPicker.class){
                if(null == instance){
                    instance = new VideoPicker();
                }
            }
        }
        return instance;
    }

    public void pickVideo(final Activity activity, final OnVideoCompressCallback callback){
        PermissionChecker.d(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                activity.startActivityForResult(intent, 51);
            }

            @Override
            public void onDenied(String permission) {
                if(null != callback){
                    callback.onError(1000);
                }
            }
        });
    }

    public void handleVideoResult(Activity activity, Intent data, OnVideoCompressCallback callback) {
        Uri videoUri = data.getData();
        // data must be non-null. A result without a URI reports -1 and starts no compression.
        if(videoUri == null){//not result
            if(null != callback){
                callback.onError(-1);
            }
            return;
        }
        // From here callback must be non-null: it is called here without a check, and again by the
        // compressor.
        callback.onVideoCompressBefore();
        VideoCompressor.getInstance().compressVideo(activity, videoUri, callback);
    }
}
