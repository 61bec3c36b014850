/*
 * Holds static state that init sets and the rest of the SDK reads. init records the game activity
 * and its application first, then loads the config, then starts the modules. The order matters:
 * ModuleServiceManager.find hands each module getApplicationContext from here. Before init every
 * getter returns null, and the HTTP environment stays RELEASE until setHttpEnvironment changes it.
 */
package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * The SDK's shared state: the application, the game's activity and the HTTP environment.
 */
public class IxriZaCore {
    private static Application application;
    private static Activity gameActivity;
    private static OneMTSDKHttpEnvironment httpEnvironment = OneMTSDKHttpEnvironment.RELEASE;
    private static String gamePlayerName;

    /**
     * The SDK's start, from the game's activity: loads the config from the app's assets and
     * initialises the module services with it.
     */
    public static void init(Activity activity) {
        gameActivity = activity;
        application = activity.getApplication();
        try {
            SDKConfigManager.load(activity);
        } catch (IOException e) {
            // The modules then find their parts of the config missing and say so.
            IxriZaLogger.logFatal(e, new HashMap<String, Object>(), "SDKConfigError", SDKConfigManager.CONFIG_FILE);
        }
        // After a failed load this passes whatever sdkConfig already held, at first an SDKConfig
        // whose fields are all null.
        ModuleServiceManager.initModules(activity, SDKConfigManager.sdkConfig);
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        return httpEnvironment;
    }

    public static void setHttpEnvironment(OneMTSDKHttpEnvironment environment) {
        httpEnvironment = environment;
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    /**
     * True when the default locale's language is written right to left.
     */
    public static boolean isRTL() {
        // Only Locale.getDefault() decides, so an Arabic default locale, for example, gives true
        // whatever the app's own layout direction is.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
