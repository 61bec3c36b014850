// Stands in for the APK-expansion downloader library's DownloaderService (Google Play, not
// served). The download URL comes from Google Play's licensing server with the app's public key;
// that server is not here, so a client that registers hears that fetching the URL failed.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
            DownloaderClientMarshaller.CreateProxy(msg.replyTo)
                    .onDownloadStateChanged(IDownloaderClient.STATE_FAILED_FETCHING_URL);
        }
        // Every other message, such as a pause or abort request, is swallowed here, while the
        // library's service acts on them.
        return true;
    }));

    /** The app's licensing key (base64), which the licensing request carries. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
