/*
 * Hands a picked video, half its width and height, and an output path in the app cache to g_2's
 * builder, then passes that path to saveToGallery. The result is reported as a URI or as error
 * 1006 through the callback. compressVideo first derives a bitrate scale from the file size
 * against the configured megabyte limit. The metadata read, the builder call and the save then run
 * inside an RxJava Observable composed with RxUtil.io_main(), and the callback runs in its
 * subscriber. getInstance uses double-checked locking on a volatile field.
 */
package sdk.media.internal.core.picker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

import g.f.a.g_2;
import g.f.a.h_2;

import sdk.media.internal.core.MediaSettings;
import sdk.media.internal.core.util.MediaUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;

public class VideoCompressor {

    public static volatile VideoCompressor instance;
    
    public static VideoCompressor getInstance(){
        if(null == instance){
            synchronized (VideoCompressor.class){
                if(null == instance){
                    instance = new VideoCompressor();
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    public void compressVideo(final Activity activity, final Uri uri, final OnVideoCompressCallback callback){
        final File outputDir = getMovieDir(activity);

        long timeStamp = System.currentTimeMillis();
        String outputFileName = "" + timeStamp;
        new g_2.c(activity, uri);

        // output video path
        final String outputVideoPath = new File(outputDir, outputFileName + ".mp4").getAbsolutePath();
        float scale = 0;
        long filesize = MediaUtils.fileSize(activity, uri);
        // Size is counted in whole megabytes by integer division, so a 20.9 MB file counts as 20.
        // Over the limit, the scale leaves one megabyte of margin. For example, limit 20 and file
        // 50 give (20-1)/50 = 0.38, which turns a 5,000,000 bitrate into 1,900,000. At or under
        // the limit the scale stays 0 and no bitrate is passed.
        long mb = filesize/(1024*1024);
        if(mb > MediaSettings.getInstance().getMaxSizeMb()){//需要压缩
            scale = (float)(MediaSettings.getInstance().getMaxSizeMb()-1)/mb;
        }
        final float finalScale = scale;
        Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> emitter) throws Exception {
                boolean hasVideoTrack = false;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(IxriZaCore.getApplicationContext(), uri);
                    // extractMetadata returns null for a missing key. A source without a video
                    // width, height or bitrate therefore makes parseInt throw, and the catch emits
                    // null.
                    int w = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int h = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    // Integer halving: 1920×1080 becomes 960×540, and an odd 721 becomes 360.
                    int newW = w / 2;
                    int newH = h / 2;
                    if(finalScale == 0){
                        g_2.a(activity)
                        .a(uri)
                        .b(outputVideoPath)
                        .f(newW)
                        .e(newH)
                        .a();
                    }else {
                        g_2.a(activity)
                                .a(uri)
                                .b(outputVideoPath)
                                .f(newW)
                                .e(newH)
                                .a((int)(bitrate*finalScale)) // bitrate scaled down to fit the size limit
                                .a();
                    }
                    // Reached only if every step above finished without throwing. This flag gates
                    // the save below.
                    hasVideoTrack = true;
                } catch (Exception e){
                    IxriZaLogger.logError(e);
                    emitter.onNext(null);
                } finally {
                    // The retriever is released on both the success and failure paths, before the
                    // save runs.
                    mmr.release();
                }
                if (hasVideoTrack) {
                    try {
                        // A thrown save or a null URI from saveToGallery both end as error 1006.
                        Uri outputUri = saveToGallery(activity, outputVideoPath);
                        emitter.onNext(outputUri);
                    } catch (Throwable e) {
                        IxriZaLogger.logError(e);
                        emitter.onNext(null);
                    }
                }
            }
        })
        .compose(RxUtil.io_main())
        .subscribe(new Consumer<Uri>() {
            @Override
            public void accept(Uri outputUri) throws Exception {
                if (outputUri == null) {
                    callback.onError(1006);
                } else {
                    callback.onVideoCompressSuccess(outputUri);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // a null result is delivered as an error by the emitter
                callback.onError(1006);
            }
        });
    }

    /**
     * Save the video to Gallery
     */
    private Uri saveToGallery(Activity activity, String src) {
        File file = new File(src);
        String fileName = file.getName();
        // Strips the extension to get the display name, so 123.mp4 becomes 123. The dotIndex > 0
        // test keeps a name whose only dot is its first character whole.
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            fileName = fileName.substring(0, dotIndex);
        }
        try {
            return h_2.a(activity, src,
                    fileName, "From VideoProcessor", "video/mp4");
        } catch (IOException e) {
            IxriZaLogger.logError(e);
            return null;
        }
    }

    private File getMovieDir(Context context){
        // Output goes under the app cache's movie folder, which is created if absent before any
        // path is built in it.
        File dir = new File(context.getCacheDir(), "movie");
        dir.mkdirs();
        return dir;
    }
}
