/*
 * Image selection works in two steps. pickImage asks for permission and opens the system content
 * picker for openable images under request code 17. The activity must then pass the returned
 * Intent to handleImageResult, which forwards the chosen URI to the cropper. A permission denial
 * reports 1000 and an empty pick reports -1. Success is not reported here, because the flow
 * continues in the crop screen.
 */
package sdk.media.internal.core.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.BaseCallback;

public class ImagePicker {

    public static ImagePicker instance;
    
    public static ImagePicker getInstance(){
        if(instance == null){
            instance = new ImagePicker();
        }
        return instance;
    }

    public void pickImage(final Activity activity, final BaseCallback callback){
        PermissionChecker.c(activity, new PermissionChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 17);
            }

            @Override
            public void onDenied(String permission) {
                if(null != callback){
                    callback.onError(1000);
                }
            }
        });
    }

    /**
     * data must be non-null. A result without a URI reports -1 and starts no crop.
     */
    public void handleImageResult(Activity activity, Intent data, BaseCallback callback) {
        Uri imageUri = data.getData();
        if(imageUri == null){
            if(null != callback){
                callback.onError(-1);
            }
            return;
        }
        ImageCropper.getInstance().startCrop(activity,  imageUri);
    }
}
