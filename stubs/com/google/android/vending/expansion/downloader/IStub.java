// Stands in for the APK-expansion downloader library (Google Play, not served): the client's
// end of the messenger link to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);
}
