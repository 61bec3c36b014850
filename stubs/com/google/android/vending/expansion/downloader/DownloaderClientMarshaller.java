// Stands in for the APK-expansion downloader library (Google Play, not served): starts the
// download service, and carries the service's reports to the client (the stub) over a Messenger.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * Which files Google Play has for this version, and their sizes, come with its licensing
     * answer, which is not here: the caller found the main file missing or wrong, so the service
     * is started to fetch it.
     */
    public static int startDownloadServiceIfRequired(Context c, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        c.startService(new Intent(c, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
        // Always starts the service and answers DOWNLOAD_REQUIRED, while the library first checks
        // its own download records and answers NO_DOWNLOAD_REQUIRED when the files are complete.
        return DOWNLOAD_REQUIRED;
    }

    /** The client's end: its messenger hands the service's messages to the client on the main thread. */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            Bundle data = msg.getData();
            // Only state and progress messages are handled; the library's stub also handles the
            // service-connected message.
            if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                client.onDownloadStateChanged(msg.arg1);
            } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                client.onDownloadProgress(new DownloadProgressInfo(data.getLong("total"), data.getLong("progress")));
            }
            return true;
        }));
        // This IStub has no disconnect, and connect keeps no hold of its ServiceConnection, so the
        // binding is never undone.
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                c.bindService(new Intent(c, serviceClass), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        client.onServiceConnected(new Messenger(service));
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
            }
        };
    }

    /** The service's end: each call becomes a message to the client's messenger. */
    public static IDownloaderClient CreateProxy(final Messenger clientMessenger) {
        return new IDownloaderClient() {
            @Override
            public void onServiceConnected(Messenger m) {
                // the client connects through its stub (IStub.connect), never through the service
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                send(clientMessenger, Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                Message msg = Message.obtain(null, MSG_ONDOWNLOADPROGRESS);
                msg.getData().putLong("total", progress.mOverallTotal);
                msg.getData().putLong("progress", progress.mOverallProgress);
                send(clientMessenger, msg);
            }
        };
    }

    static void send(Messenger to, Message msg) {
        try {
            to.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
