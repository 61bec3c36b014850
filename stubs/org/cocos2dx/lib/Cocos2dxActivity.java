// Stands in for the cocos2d-x engine's Cocos2dxActivity (engine source, not served): an Activity
// whose GL thread is the queue runOnGLThread posts to, run in order on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No GL view is built and no native library is loaded here, unlike cocos2d-x.
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
