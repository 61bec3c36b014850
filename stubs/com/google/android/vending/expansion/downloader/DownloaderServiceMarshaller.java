// Stands in for the APK-expansion downloader library (Google Play, not served): the client's
// proxy of the download service, a Messenger to it.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        // Only the client-update request exists here; the library's proxy also carries pause,
        // continue and abort.
        return clientMessenger -> {
            Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            msg.replyTo = clientMessenger;
            DownloaderClientMarshaller.send(serviceMessenger, msg);
        };
    }
}
