/*
 * Drives the avatar flow: a camera photo is cropped with UCrop, and the cropped image is read into
 * bytes and uploaded. Side requests report an avatar, read its frozen time, fetch the latest
 * avatar info and build a full avatar URL. The static submitAvatarCallback is the state shared by
 * these steps: captureAvatar, pickAvatar and uploadAvatar store it, onAvatarResult routes activity
 * results to it, and the notify methods deliver to it, clearing it after success or error. The
 * hosting Activity must forward onActivityResult to onAvatarResult, or camera and crop results
 * never reach the callback. Requests run through IxriZaHttp or an RxJava chain, and Gson parses
 * the response bodies.
 */
package com.ixriza.sdk.portrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.portrait.callback.BaseCallback;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnGetFrozenTimeCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetFrozenTimeResp;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;
import com.ixriza.sdk.portrait.http.AvatarApi;
import com.ixriza.sdk.portrait.http.AvatarUploader;
import com.ixriza.sdk.portrait.picker.CameraPicker;
import com.ixriza.sdk.portrait.picker.GalleryPicker;
import com.ixriza.sdk.portrait.picker.ImageCropper;
import com.ixriza.sdk.portrait.util.ImageFileUtil;
import com.ixriza.sdk.portrait.util.RxTransformers;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IxriZaAvatar {

    /**
     * Used for any network failure, for a response body that parses to null, and for missing
     * input.
     */
    public static final int ERROR_CODE_REQUEST_FAILED = -1;

    /**
     * 无存储权限
     */
    public static final int ERROR_CODE_LACK_STORAGE_PERMISSION = 1000;

    /**
     * 没有摄像头权限
     */
    public static final int ERROR_CODE_LACK_CAMERA_PERMISSION = 1001;

    /**
     * 裁剪失败
     */
    public static final int ERROR_CODE_CROP = 1002;

    /**
     * 冷却期内不能举报
     */
    public static final int ERROR_CODE_REPORT_CD_TIME = 1003;

    /**
     * 涉及敏感内容
     */
    public static final int ERROR_CODE_REPORT_PICTURE_NOPASS = 1004;

    /**
     * 无法拍照
     */
    public static final int ERROR_CODE_CAN_NOT_CAPTURE = 1005;

    public static final int ERROR_CODE_NOT_SUPPORT_CAMERA = 1007;

    /**
     * Business code the server sends when a reported picture is rejected; reportAvatar maps it to
     * ERROR_CODE_REPORT_PICTURE_NOPASS.
     */
    public static final String BUSINESS_MESSAGE_PICTURE_NOPASS = "BUSINESS_PICTURE_NOPASS";

    /**
     * A single shared slot for the pending submit callback. Each new capture, pick or upload
     * overwrites it, so only the latest caller is notified. It is cleared once success or error
     * has been delivered, but uploading notices leave it in place.
     */
    public static OnSubmitAvatarCallback submitAvatarCallback;

    /**
     * 设置头像裁剪尺寸
     * @param sizePx 裁剪大小 单位为px，只能在 30~2000 区间
     */
    @Deprecated
    public static void init(int sizePx) {
        // The range is inclusive: 30 and 2000 are accepted, while 29 or 2001 throw before
        // AvatarConfig is changed.
        if (sizePx < 30 || sizePx > 2000) {
            throw new IllegalArgumentException("头像裁剪尺寸只能在 30~2000 区间！！");
        }
        AvatarConfig.setSize(sizePx);
    }

    /**
     * 拍摄并且处理头像
     * 注意在Activity里面要重写onActivityResult，调用
     * IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
     * @param activity
     * @param callback
     */
    @Deprecated
    public static void captureAvatar(Activity activity, OnSubmitAvatarCallback callback) {
        // A null activity returns silently, without storing the callback or notifying it.
        if (checkActivity(activity)) return;
        try {
            // Stored before the camera is launched, so that onAvatarResult can reach it when the
            // activity result comes back.
            submitAvatarCallback = callback;
            CameraPicker.getInstance().takePhoto(activity, callback);
        } catch (Throwable t) {
            // Launch errors are only logged; the callback stays stored and is not told.
            IxriZaLogger.logError(t);
        }
    }

    /**
     * 选择并处理头像
     * 注意在Activity里面要重写onActivityResult，调用
     * IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
     * @param activity
     * @param callback
     */
    @Deprecated
    public static void pickAvatar(Activity activity, OnSubmitAvatarCallback callback) {
        if (checkActivity(activity)) return;
        try {
            submitAvatarCallback = callback;
            GalleryPicker.getInstance().pickImage(activity, callback);
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
        }
    }


    @Deprecated
    public static void onAvatarResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Without a stored callback the result is ignored, so results that arrive after a success
        // or error has cleared the slot are dropped.
        if (submitAvatarCallback == null) return;
        try{
            // 257: 相册选择, 258: 拍照, 259: 裁剪
            if(resultCode == Activity.RESULT_OK
                    && requestCode == 257){
                // Only errors from GalleryPicker are forwarded here. They go to the callback
                // directly rather than through notifySubmitAvatarErrorCallback, so the slot is not
                // cleared.
                GalleryPicker.getInstance().onImagePicked(activity, data, new BaseCallback() {
                    @Override
                    public void onError(int errorCode) {
                        submitAvatarCallback.onError(errorCode);
                    }
                });
            }else if(resultCode == Activity.RESULT_OK
                    && requestCode == 258){
                // The camera picker keeps the URI of the photo it took. A null URI ends the flow
                // with ERROR_CODE_REQUEST_FAILED; otherwise the photo goes to the cropper, whose
                // result this method expects under the crop request code.
                Uri uri = CameraPicker.getInstance().getResultUri();
                if (uri != null) {
                    ImageCropper.getInstance().crop(activity, uri);
                } else {
                    notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                }
            }else if(requestCode == 259){
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = UCrop.getOutput(data);
                    if (uri != null) {
                        // The uploading notice fires before the cropped file is read. The
                        // two-argument pickAvatar then delivers success or error.
                        notifySubmitAvatarUploadingCallback();
                        pickAvatar(activity, uri);
                    } else {
                        notifySubmitAvatarErrorCallback(ERROR_CODE_CROP);
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // The caller is told first. The crop Throwable is only logged, and only when
                    // the intent carries one.
                    notifySubmitAvatarErrorCallback(ERROR_CODE_CROP);
                    if (data != null) {
                        Throwable cropError = UCrop.getError(data);
                        if (cropError != null) {
                            IxriZaLogger.logError(cropError);
                        }
                    }
                }
            }

        }catch(Throwable t){
            IxriZaLogger.logError(t);
        }
    }


    /**
     * 举报头像
     * @param avatarUrl 头像的url
     * @param callback
     */

    @Deprecated
    public static void reportAvatar(final String avatarUrl, final OnReportAvatarCallback callback) {
        try {
            // The request body is built inside generateObservable, with the avatar URL as its only
            // parameter.
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("avatarUrl", avatarUrl);
                    return AvatarApi.getInstance().reportAvatar(SdkRequestBodyFactory.createRequestBody(parameters));
                }
            }, new SdkHttpResultObserver(false) {

                @Override
                public boolean handleServerError(String businessCode, String businessMessage) {
                    // A null business code goes to the default handling. The two known codes map
                    // to ERROR_CODE_REPORT_CD_TIME or ERROR_CODE_REPORT_PICTURE_NOPASS, and any
                    // other non-null code reaches no callback.
                    if(businessCode == null){
                        return super.handleServerError(businessCode, businessMessage);
                    }
                    if(businessCode.equals("BUSINESS_INNER_REPORT_CD_TIME")){
                        if(callback != null){
                            callback.onError(ERROR_CODE_REPORT_CD_TIME);
                        }
                    }
                    if(businessCode.equals(BUSINESS_MESSAGE_PICTURE_NOPASS)){
                        if(callback != null){
                            callback.onError(ERROR_CODE_REPORT_PICTURE_NOPASS);
                        }
                    }
                    return false;
                }

                @Override
                public void onFailed(Throwable error) {
                    super.onFailed(error);
                    if (callback != null) {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }

                }

                @Override
                public void onSuccess(String data) {
                    if (callback == null) {
                        return;
                    }
                    // The body is parsed as GetFrozenTimeResp only to check that it is non-null,
                    // because callback.onSuccess takes no arguments.
                    GetFrozenTimeResp resp = new Gson().fromJson(data, GetFrozenTimeResp.class);
                    if (resp != null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }
            });
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
        }
    }


    /**
     * 把OneMT返回的url转换为真实的地址
     * @param avatarUrl
     * @return
     */
    @Deprecated
    public static String getAvatarUrl(String avatarUrl) {
        // Null or empty input gives an empty string, as does any exception while reading the
        // prefix.
        if (StringUtil.isEmpty(avatarUrl)) {
            return "";
        }
        try {
            String prefix = SdkHttpUrlManager.getAvatarPrefixUrl();
            // One leading slash is removed, so "/a.png" and "a.png" give the same result;
            // "//a.png" keeps one slash.
            if (avatarUrl.startsWith("/")) {
                return prefix + avatarUrl.substring(1);
            } else {
                return prefix + avatarUrl;
            }
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
        }

        return "";
    }

    /**
     * 获取剩余的冻结时间
     * @param avatarUrl 头像的url
     * @param callback
     */
    public static void getFrozenTime(final String avatarUrl, final OnGetFrozenTimeCallback callback) {
        // When the callback is null or the URL is empty, nothing is sent and the caller gets no
        // result at all.
        if (callback == null || StringUtil.isEmpty(avatarUrl)) {
            return;
        }
        try {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("avatarUrl", avatarUrl);
                    return AvatarApi.getInstance().getFrozenTime(SdkRequestBodyFactory.createRequestBody(parameters));
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                public void onFailed(Throwable error) {
                    super.onFailed(error);
                    callback.onError(ERROR_CODE_REQUEST_FAILED);
                }

                @Override
                public void onSuccess(String data) {
                    GetFrozenTimeResp resp = new Gson().fromJson(data, GetFrozenTimeResp.class);
                    if (resp != null) {
                        callback.onSuccess(resp);
                    } else {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }
            });
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
        }


    }

    /**
     * 获取用户的当前头像信息
     * @param callback
     */
    @Deprecated
    public static void getLatestAvatarInfo(final GetLatestAvatarInfoCallback callback) {
        try {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> parameters = new HashMap<>();
                    // The current game player id is read from IxriZaCore when the request is
                    // generated, not when this method is called.
                    parameters.put("gameUserId", IxriZaCore.getGamePlayerId());
                    return AvatarApi.getInstance().getLatestAvatarInfo(SdkRequestBodyFactory.createRequestBody(parameters));
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                public void onFailed(Throwable error) {
                    super.onFailed(error);
                    callback.onError(ERROR_CODE_REQUEST_FAILED);
                }

                @Override
                public void onSuccess(String data) {
                    GetLatestAvatarInfoResp resp = new Gson().fromJson(data, GetLatestAvatarInfoResp.class);
                    if (resp != null) {
                        callback.onSuccess(resp);
                    } else {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }
            });
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
        }
    }



    /**
     * Returns true when the activity is missing, so callers return early on true.
     */
    public static boolean checkActivity(Activity activity) {
        return activity == null;
    }

    public static boolean checkUri(Uri uri, String failMessage) {
        return uri == null;
    }

    /**
     * Success and error each deliver once and then clear the slot, so a later result in the same
     * flow cannot notify the caller twice.
     */
    public static void notifySubmitAvatarSuccessCallback(SubmitAvatarResp resp) {
        if (submitAvatarCallback != null) {
            submitAvatarCallback.onSuccess(resp);
            submitAvatarCallback = null;
        }
    }

    public static void notifySubmitAvatarErrorCallback(int errorCode) {
        if (submitAvatarCallback != null) {
            submitAvatarCallback.onError(errorCode);
            submitAvatarCallback = null;
        }
    }

    /**
     * Unlike success and error, this keeps the callback, because a final result is still to
     * follow.
     */
    public static void notifySubmitAvatarUploadingCallback() {
        if (submitAvatarCallback != null) {
            submitAvatarCallback.onUploading();
        }
    }

    /**
     * A body that Gson parses to null, such as an empty string, is reported as
     * ERROR_CODE_REQUEST_FAILED.
     */
    public static void onSubmitAvatarSuccess(String data) {
        SubmitAvatarResp resp = new Gson().fromJson(data, SubmitAvatarResp.class);
        if (resp != null) {
            notifySubmitAvatarSuccessCallback(resp);
        } else {
            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
        }
    }

    /**
     * Scales and center-crops to a square of AvatarConfig.getSize() only when either side exceeds
     * that size, then encodes JPEG at quality 80. With the default 300, an 800x600 bitmap becomes
     * 300x300, while a 200x250 one is encoded unchanged. When scaling happens,
     * OPTIONS_RECYCLE_INPUT recycles the input bitmap, so the caller must not use it afterwards.
     */
    public static byte[] compressImage(Bitmap image) throws Exception {
        int targetSize = AvatarConfig.getSize();
        int heightSize = image.getHeight();
        int widthSize = image.getWidth();
        Bitmap targetBitmap = image;
        if (heightSize > targetSize || widthSize > targetSize) {
            targetBitmap = ThumbnailUtils.extractThumbnail(image, targetSize, targetSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        targetBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        byte[] bytes = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        // An empty encoding is treated as a failure and thrown to the caller.
        if (bytes == null || bytes.length == 0) {
            throw new Exception("bitmap cannot be null!!");
        }
        return bytes;
    }

    public static ObservableSource<SdkHttpResult> uploadSubmit(byte[] imageBytes) {
        // The upload key is the current time in milliseconds plus the JPEG extension; for example,
        // a time of 12345 ms gives "12345.jpg".
        String key = System.currentTimeMillis() + AvatarConfig.JPG_EXT;
        return AvatarUploader.upload(key, imageBytes);
    }

    /**
     * 上传头像
     * @param activity
     * @param filePath 图片的路径
     */
    public static void uploadAvatar(final Activity activity, final String filePath,  final OnSubmitAvatarCallback callback) {
        try {
            // Stored first, so that the null checks below and every later failure can report
            // through notifySubmitAvatarErrorCallback.
            submitAvatarCallback = callback;
            if (activity == null || TextUtils.isEmpty(filePath)) {
                notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                return;
            }
            // The file is decoded to bytes bounded by the configured square size, and flatMap then
            // uploads them. The chain is composed with RxTransformers.getTransformer before
            // subscribing, and the observer maps the outcome onto the stored callback.
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                    int avatarSize = AvatarConfig.getSize();
                    byte[] bytes = BitmapUtil.getBytes(activity, filePath, avatarSize, avatarSize);
                    emitter.onNext(bytes);
                }
            }).flatMap(new Function<byte[], ObservableSource<SdkHttpResult>>() {
                @Override
                public ObservableSource<SdkHttpResult> apply(byte[] imageBytes) throws Exception {
                    return uploadSubmit(imageBytes);
                }
            }).compose(RxTransformers.getTransformer())
                    .subscribe(new SdkHttpResultObserver() {
                        @Override
                        public void onFailed(Throwable error) {
                            super.onFailed(error);
                            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                        }

                        @Override
                        public void onSuccess(String data) {
                            IxriZaAvatar.onSubmitAvatarSuccess(data);
                        }
                    });
        } catch (Throwable t) {
            // Synchronous errors while building the chain are logged and also reported, so the
            // caller still receives a result.
            IxriZaLogger.logError(t);
            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
        }
    }

    /**
     * Uploads the image behind the URI as read, without compressImage.
     * ImageFileUtil.deleteTempFile is called for the URI after either outcome.
     */
    public static void pickAvatar(final Activity activity, final Uri uri) {
        try {
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                    // A null stream from the content resolver becomes an AvatarException, which
                    // reaches onFailed.
                    InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        throw new AvatarException("InputStream must not be null！！");
                    }
                    byte[] bytes;
                    try {
                        bytes = ImageFileUtil.readStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    emitter.onNext(bytes);
                }
            }).flatMap(new Function<byte[], ObservableSource<SdkHttpResult>>() {
                @Override
                public ObservableSource<SdkHttpResult> apply(byte[] imageBytes) throws Exception {
                    return uploadSubmit(imageBytes);
                }
            }).compose(RxTransformers.getTransformer())
                    .subscribe(new SdkHttpResultObserver() {
                        @Override
                        public void onFailed(Throwable error) {
                            super.onFailed(error);
                            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                            ImageFileUtil.deleteTempFile(activity, uri);
                        }

                        @Override
                        public void onSuccess(String data) {
                            IxriZaAvatar.onSubmitAvatarSuccess(data);
                            ImageFileUtil.deleteTempFile(activity, uri);
                        }
                    });
        } catch (Throwable t) {
            // Unlike uploadAvatar, a synchronous error here is only logged, and the stored
            // callback is not notified.
            IxriZaLogger.logError(t);
        }
    }
}
