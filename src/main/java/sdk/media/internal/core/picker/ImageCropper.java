/*
 * Opens the uCrop screen on a given image and sends the cropped JPEG at quality 80 to one of two
 * places. On Android 10 and up it goes to a new MediaStore entry, and below that to a timestamped
 * file in the crop directory. The configured maximum width and height cap the output size. When
 * the settings force an aspect ratio, they also fix the crop frame's ratio. createOutputUri is
 * shared with the camera capture, which uses it for its own output on Android 10 and up.
 */
package sdk.media.internal.core.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCrop;

import java.io.File;

import sdk.media.internal.core.MediaConfig;
import sdk.media.internal.core.MediaSettings;

public class ImageCropper {

    public static ImageCropper instance;
    
    public static ImageCropper getInstance(){
        if(instance == null){
            instance = new ImageCropper();
        }
        return instance;
    }

    public boolean scopedStorage;

    public ImageCropper(){
        scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void startCrop(Activity activity, Uri imageUri) {
        // A null URI returns silently, and nothing is reported.
        if(imageUri == null) return;
        Uri destination;
        if(scopedStorage){ //通过mediaStore保存到公共目录
            destination = createOutputUri(activity);
        }else {
            destination = Uri.fromFile(createTempFile(MediaConfig.CROP_DIR));
        }
        float width = 1;
        float height = 1;
        UCrop.Options options = new UCrop.Options();
        options.setShowCropFrame(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        options.setHideBottomControls(true);
        final int MAX_WIDTH = MediaConfig.getMaxWidth();
        final int MAX_HEIGHT = MediaConfig.getMaxHeight();
        // The larger maximum side maps to 1 and the smaller to its fraction of it. For example,
        // 1080×720 gives width 1 and height 0.667, and equal sides keep 1:1.
        if (MAX_WIDTH > MAX_HEIGHT) {
            height = (float) MAX_HEIGHT / MAX_WIDTH;
        } else if (MAX_WIDTH < MAX_HEIGHT) {
            width = (float) MAX_WIDTH / MAX_HEIGHT;
        }
        boolean forceAspectRatio = MediaSettings.getInstance().isForceAspectRatio();
        // Forcing fixes the crop frame to the ratio above; otherwise the source image's ratio is
        // used. Both paths cap the result at the maximum size.
        if(forceAspectRatio){
            UCrop.of(imageUri, destination)
                    .withOptions(options)
                    .withAspectRatio(width, height)
                    .withMaxResultSize(MAX_WIDTH, MAX_HEIGHT)
                    .start(activity);
        }else {
            UCrop.of(imageUri, destination)
                    .withOptions(options)
                    .useSourceImageAspectRatio()
                    .withMaxResultSize(MAX_WIDTH, MAX_HEIGHT)
                    .start(activity);
        }
    }

    private File createTempFile(String dir) {
        new File(dir).mkdirs();//make sure folder exist
        long time = System.currentTimeMillis();
        // Same naming rule as the camera's file: dir plus millisecond time plus .jpg, so dir must
        // end with a separator.
        return new File(new StringBuilder(dir).append(time).append(".jpg").toString());
    }

    public Uri createOutputUri(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // An empty row is inserted in external images when that storage is mounted, otherwise in
        // internal images.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }else {
            return resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }
    }
    
}
