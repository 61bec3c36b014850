// Stands in for the APK-expansion downloader library (Google Play, not served): the service side,
// as the client reaches it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
