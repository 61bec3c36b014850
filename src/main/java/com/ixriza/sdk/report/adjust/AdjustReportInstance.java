/*
 * Adjust attribution reporting for the SDK's report layer, driven through the IReportInstance
 * interface. initialize must run first: it stores the report and Adjust configs, starts the Adjust
 * SDK, hooks activity resume and pause, and starts a delayed poll for the Adjust device id. Once
 * the poll obtains the id, it is handed to ReportManager as a channel report. Each report method
 * checks the config, tests its flag in eventStatus, looks up an event token by name in eventToken,
 * and sends an AdjustEvent through one of the private track helpers. Interface methods with empty
 * bodies report nothing to Adjust.
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.core.util.Reflection;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportBaseInfoUtils;
import com.ixriza.sdk.report.base.ReportManager;

import g.g.b.f.a.PushTokenEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdjustReportInstance implements IReportInstance {

    //常量
    public static final int MAX_RETRY_TIMES = 10;

    /**
     * 10 * 1000 = 10000 ms, so the poll retries every 10 seconds.
     */
    public static final int RETRY_DELAY_MS = 10 * 1000;

    //变量
    public static AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Both configs are assigned by initialize and stay null before it; checkConfig turns a missing
     * report config into an IllegalArgumentException.
     */
    public SDKConfig.AdjustReportConfig reportConfig;
    public SDKConfig.AdjustConfig adjustConfig;
    /**
     * Filled either by the session-success listener or by the poll's call to Adjust.getAdid; it
     * stays empty until one of them yields a value.
     */
    public volatile String adid = "";
    /**
     * Set true once the id has been sent to ReportManager, which makes every later run of the poll
     * exit; initialize resets it to false.
     */
    public volatile boolean sessionReady = false;

    /**
     * The no-argument Handler binds to the looper of the thread that first creates this singleton,
     * and every poll run executes on that thread.
     */
    public final Handler handler = new Handler();
    // 定义轮询 adid 的 Runnable
    public final Runnable adidPollRunnable = new Runnable() {
        @Override
        public void run() {
            int currentCount = retryCount.incrementAndGet();
            // Stops on two conditions: the id was already reported, or the run count has passed
            // MAX_RETRY_TIMES.
            if (sessionReady || currentCount > MAX_RETRY_TIMES) {
                // 如果已经上报过 adid 或者达到最大重试次数，则移除轮询
                handler.removeCallbacks(this);
                return;
            }

            // 尝试获取 adid
            if (TextUtils.isEmpty(adid)) {
                // Asks Adjust only when no id is known yet, so an id already set by the session
                // listener is kept.
                adid = Adjust.getAdid();
            }

            if (TextUtils.isEmpty(adid)) {
                // 如果仍然为空，继续延迟轮询
                handler.postDelayed(this, RETRY_DELAY_MS);
            } else {
                // 成功获取到 adid，移除轮询
                handler.removeCallbacks(this);
                sessionReady = true;

                // Builds the nested map {"ext_deviceid": {"adjust": adid}} that ReportManager
                // receives as channel data.
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> param = new HashMap<>();
                param.put("adjust", TextUtils.isEmpty(adid) ? "": adid);
                map.put("ext_deviceid", param);
                ReportManager.getInstance().reportChannel(map);
            }
        }
    };

    public static volatile AdjustReportInstance instance;

    public static AdjustReportInstance getInstance() {
        if (instance == null) {
            synchronized (AdjustReportInstance.class) {
                if (instance == null) {
                    instance = new AdjustReportInstance();
                }
            }
        }
        return instance;
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.ADJUST;
    }

    /**
     * Requires a non-null activity and adjustConfig, because both are dereferenced below. The
     * order matters: the OAID and IMEI readers run before Adjust.onCreate, and the poll and
     * EventBus registration are set up last.
     */
    public void initialize(Activity activity, SDKConfig.AdjustReportConfig reportConfig, SDKConfig.AdjustConfig adjustConfig) {
        this.reportConfig = reportConfig;
        this.adjustConfig = adjustConfig;
        this.sessionReady = false;

        AdjustOaid.readOaid(activity);
        // Sandbox is the default. Production is chosen only when the core HTTP environment is
        // RELEASE.
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.RELEASE) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        // 反射读取imei
        if (adjustConfig.enableImei) {
            try {
                Reflection.invokeStaticMethod("com.adjust.sdk.imei.AdjustImei", "readImei", null);
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        // Built with the application context rather than the activity.
        AdjustConfig config = new AdjustConfig(IxriZaCore.getApplicationContext(), adjustConfig.appToken, environment);
        config.setAppSecret(adjustConfig.appSecretId, adjustConfig.appSecretInfo1, adjustConfig.appSecretInfo2, adjustConfig.appSecretInfo3, adjustConfig.appSecretInfo4);
        config.setLogLevel(LogLevel.VERBOSE);

        // Returning true lets the Adjust SDK open every deferred deeplink it receives by itself.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                return true;
            }
        });

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(final AdjustSessionSuccess sessionSuccessResponseData) {
                // Only a non-empty id is stored. Posting the runnable at once means its next run
                // finds the id, reports it, and sets sessionReady, without waiting for the 10 s
                // poll.
                if (!TextUtils.isEmpty(sessionSuccessResponseData.adid)) {
                    adid = sessionSuccessResponseData.adid;
                    handler.post(adidPollRunnable);
                }
            }
        });

        // 启动时还是初始化去启动一下
        Adjust.onCreate(config);

        // Registered after Adjust.onCreate, so the onResume and onPause calls forwarded by these
        // callbacks reach an SDK that has already been created.
        IxriZaCore.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // A failure to attach the fragment is logged and does not abort initialization.
        try {
            activity.getFragmentManager().beginTransaction().add(new AdjustFragment(), "adjust").commit();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

        // Starts the fallback poll. The first attempt runs 10 s after initialize.
        handler.postDelayed(adidPollRunnable, RETRY_DELAY_MS);

        // The isRegistered guard lets initialize run again without registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushTokenEvent event) {
        String pushToken = PushProvider.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            Adjust.setPushToken(pushToken, IxriZaCore.getApplicationContext());
        }
    }

    /**
     * Forwards only activity resume and pause to Adjust; all other lifecycle callbacks do nothing.
     * The private constructor leaves this outer class as the only place that creates it.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Every report method that sends an event calls this first, so calling one before initialize,
     * or with a config missing eventStatus or eventToken, throws IllegalArgumentException.
     */
    private void checkConfig() {
        if (reportConfig == null
                || reportConfig.eventStatus == null
                || reportConfig.eventToken == null) {
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的report.adjust内容是否正确！");
        }
    }

    @Override
    public void reportStartup() {

    }

    @Override
    public void reportActivate() {

    }

    @Override
    public void reportRegister() {
        checkConfig();
        // Pattern shared by the simple report methods: a disabled flag returns at once, and
        // otherwise the token stored under the same name is sent. A missing or empty token is
        // dropped inside trackEvent.
        if (!reportConfig.eventStatus.Register) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Register"));
    }

    @Override
    public void reportLogin() {

    }

    @Override
    public void reportRoleGender(int gender) {
        checkConfig();
        // Gender 1 selects the MaleFirstOnline token and 2 the FemaleFirstOnline token, each
        // behind its own flag; any other value sends nothing.
        if (gender == 1) {
            if (reportConfig.eventStatus.MaleFirstOnline){
                trackEvent(reportConfig.eventToken.get("MaleFirstOnline"));
            }
        } else if (gender == 2) {
            if (reportConfig.eventStatus.FemaleFirstOnline) {
                trackEvent(reportConfig.eventToken.get("FemaleFirstOnline"));
            }
        }
    }

    @Override
    public void reportRoleGenderRetention(int gender, int retentionDays) {
        checkConfig();
        // The event name is chosen by ReportBaseInfoUtils from gender, days and the status flags;
        // no event is sent when no non-empty token is stored under that name.
        String eventName = ReportBaseInfoUtils.roleGenderRetentionEventName(gender, retentionDays, reportConfig.eventStatus);
        String eventToken = reportConfig.eventToken.get(eventName);
        if (!TextUtils.isEmpty(eventToken)) {
            trackEvent(eventToken);
        }
    }

    @Override
    public void reportOnline() {
        checkConfig();
        if (!reportConfig.eventStatus.Online) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Online"));
    }

    @Override
    public void reportLevelUp(String level) {
        checkConfig();
        // The emptiness check also keeps a null level out of the string switch below, which would
        // throw NullPointerException.
        if (TextUtils.isEmpty(level)) {
            return;
        }
        if (!reportConfig.eventStatus.LevelUp) {
            return;
        }
        // Every accepted level first sends the generic LevelUp event. A listed milestone then adds
        // a second event: "10" sends LevelUp and LevelUp10, while "7" sends only LevelUp, because
        // token stays null and trackEvent drops it.
        trackEvent(reportConfig.eventToken.get("LevelUp"));
        String token = null;
        switch (level) {
            case "3":
                token = reportConfig.eventToken.get("LevelUp3");
                break;
            case "6":
                token = reportConfig.eventToken.get("LevelUp6");
                break;
            case "10":
                token = reportConfig.eventToken.get("LevelUp10");
                break;
            case "15":
                token = reportConfig.eventToken.get("LevelUp15");
                break;
            case "20":
                token = reportConfig.eventToken.get("LevelUp20");
                break;
            case "30":
                token = reportConfig.eventToken.get("LevelUp30");
                break;
            case "40":
                token = reportConfig.eventToken.get("LevelUp40");
                break;
            case "50":
                token = reportConfig.eventToken.get("LevelUp50");
                break;
            case "5":
                token = reportConfig.eventToken.get("LevelUp5");
                break;
            case "11":
                token = reportConfig.eventToken.get("LevelUp11");
                break;
            case "16":
                token = reportConfig.eventToken.get("LevelUp16");
                break;
            case "25":
                token = reportConfig.eventToken.get("LevelUp25");
                break;
            case "35":
                token = reportConfig.eventToken.get("LevelUp35");
                break;
            case "45":
                token = reportConfig.eventToken.get("LevelUp45");
                break;
            case "55":
                token = reportConfig.eventToken.get("LevelUp55");
                break;
            case "13":
                token = reportConfig.eventToken.get("LevelUp13");
                break;
            case "19":
                token = reportConfig.eventToken.get("LevelUp19");
                break;
        }
        trackEvent(token);
    }

    @Override
    public void reportGetGift() {
        checkConfig();
        if (!reportConfig.eventStatus.GetGift) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("GetGift"));
    }

    @Override
    public void reportFinishGuide() {
        checkConfig();
        if (!reportConfig.eventStatus.FinishGuide) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("FinishGuide"));
    }

    @Override
    public void reportShare() {
        checkConfig();
        if (!reportConfig.eventStatus.Share) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Share"));
    }

    /**
     * The argument is the amount as a string, not a currency code; it is forwarded as revenue in
     * USD with no custom data.
     */
    @Override
    public void reportPay(String currency) {
        reportPurchase(currency, "USD", null);
    }

    @Override
    public void reportPurchase(String currency, String payCurrency, Map<String, Object> customData) {
        checkConfig();
        if (!reportConfig.eventStatus.Pay) {
            return;
        }
        String token = reportConfig.eventToken.get("Pay");
        if (StringUtil.isEmpty(token)) {
            return;
        }
        // Revenue stays 0 when the string is null or not a number, because the exception is
        // swallowed; "4.99" becomes 4.99.
        double revenue = 0;
        try {
            revenue = Double.valueOf(currency);
        } catch (Exception e) {
        }
        final AdjustEvent adjustEvent = new AdjustEvent(token);
        // An empty payCurrency falls back to "USD".
        adjustEvent.setRevenue(revenue, TextUtils.isEmpty(payCurrency) ? "USD" : payCurrency);
        // Values under "productid" and "pricelevel" are cast to String, so callers must store
        // strings under those keys. Only the non-empty ones become partner parameters.
        if (customData != null && customData.size() > 0) {
            String productId = (String) customData.get("productid");
            String priceLevel = (String) customData.get("pricelevel");
            if (!TextUtils.isEmpty(productId)) {
                adjustEvent.addPartnerParameter("productid", productId);
            }
            if (!TextUtils.isEmpty(priceLevel)) {
                adjustEvent.addPartnerParameter("pricelevel", priceLevel);
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void reportSdkReport(Map<String, Object> eventMap) {

    }

    @Override
    public void reportClientEvent(String eventId, Map<String, Object> customData) {

    }

    @Override
    public void reportChannel(Map<String, Object> customData) {

    }

    @Override
    public void reportError(String errorId, String name) {

    }

    @Override
    public void reportSdkReport(String eventName, String ixriza_roleid) {

    }

    @Override
    public void reportEvent(String data, Map<String, String> customData) {

    }

    @Override
    public void reportConsumerGold() {
        checkConfig();
        if (!reportConfig.eventStatus.ConsumerGold) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("ConsumerGold"));
    }

    @Override
    public void reportEnterGameStore() {
        reportEnterGameStore(null);
    }

    @Override
    public void reportEnterGameStore(Map<String, Object> customData) {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGameStore) {
            return;
        }
        Bundle bundle = null;
        // Only the four known keys are copied, and only when non-empty. A null or empty map leaves
        // the bundle null, and the event is sent without parameters.
        if (customData != null && customData.size() > 0) {
            bundle = new Bundle();
            String content = (String) customData.get("content");
            String contentId = (String) customData.get("contentid");
            String contentType = (String) customData.get("contenttype");
            String currency = (String) customData.get("currency");
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
            }
            if (!TextUtils.isEmpty(contentId)) {
                bundle.putString("contentid", contentId);
            }
            if (!TextUtils.isEmpty(contentType)) {
                bundle.putString("contenttype", contentType);
            }
            if (!TextUtils.isEmpty(currency)) {
                bundle.putString("currency", currency);
            }
        }
        // The bundle entries reach Adjust as partner parameters through trackPartnerEvent.
        trackPartnerEvent(reportConfig.eventToken.get("EnterGameStore"), bundle);
    }

    @Override
    public void reportEnterGiftBagStore() {
        checkConfig();
        if (!reportConfig.eventStatus.EnterGiftBagStore) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("EnterGiftBagStore"));
    }

    @Override
    public void reportAddToCart() {

    }

    @Override
    public void reportStartCheckOut() {
        checkConfig();
        if (!reportConfig.eventStatus.StartCheckOut) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("StartCheckOut"));
    }

    @Override
    public void reportRetentions(int days) {
        checkConfig();
        // Only days 2, 3 and 7 have events; any other value sends nothing, and each case returns
        // early when its flag is off.
        switch (days) {
            case 2:
                if (!reportConfig.eventStatus.Day2Active) {
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day2Active"));
                break;
            case 3:
                if (!reportConfig.eventStatus.Day3Active) {
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day3Active"));
                break;
            case 7:
                if (!reportConfig.eventStatus.Day7Active) {
                    return;
                }
                trackEvent(reportConfig.eventToken.get("Day7Active"));
                break;
        }
    }

    @Override
    public void reportPvp() {
        checkConfig();
        if (!reportConfig.eventStatus.Pvp) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Pvp"));
    }

    @Override
    public void reportAlliance() {
        checkConfig();
        if (!reportConfig.eventStatus.Alliance) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("Alliance"));
    }

    @Override
    public void reportJoinGroup() {
        checkConfig();
        if (!reportConfig.eventStatus.JoinGroup) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("JoinGroup"));
    }

    /**
     * A null or empty token sends nothing. Anything thrown by Adjust is logged and not rethrown to
     * the reporting caller.
     */
    private void trackEvent(String token) {
        if (StringUtil.isEmpty(token)) {
            return;
        }
        final AdjustEvent adjustEvent = new AdjustEvent(token);

        try {
            Adjust.trackEvent(adjustEvent);
        } catch (Throwable ex) {
            IxriZaLogger.logError(ex);
        }
    }

    @Override
    public void reportCustomEvent(String eventKey, Bundle customData) {
        // Unlike the other report methods, no eventStatus flag gates this one; any key with a
        // non-empty token is sent, with the bundle's string values as callback parameters.
        checkConfig();
        trackCallbackEvent(reportConfig.eventToken.get(eventKey), customData);
    }

    @Override
    public void reportCancelPay() {
        checkConfig();
        if (!reportConfig.eventStatus.CancelPay) {
            return;
        }
        trackEvent(reportConfig.eventToken.get("CancelPay"));
    }

    @Override
    public void getAdvertisingStrategy(Map<String, Object> data, OnAdvertisingStrategyListener listener) {

    }

    /**
     * Copies only String values from the bundle as partner parameters and skips values of any
     * other type; sending errors are logged, as in trackEvent.
     */
    private void trackPartnerEvent(String token, Bundle customData) {
        if (StringUtil.isEmpty(token)) {
            return;
        }
        final AdjustEvent adjustEvent = new AdjustEvent(token);
        if (customData != null) {
            for (String key : customData.keySet()) {
                Object value = customData.get(key);
                if (value instanceof String) {
                    adjustEvent.addPartnerParameter(key, (String) value);
                }
            }
        }
        try {
            Adjust.trackEvent(adjustEvent);
        } catch (Throwable ex) {
            IxriZaLogger.logError(ex);
        }
    }

    /**
     * Same as trackPartnerEvent, except the string values become callback parameters instead of
     * partner parameters.
     */
    private void trackCallbackEvent(String token, Bundle customData) {
        if (StringUtil.isEmpty(token)) {
            return;
        }

        final AdjustEvent adjustEvent = new AdjustEvent(token);
        if (customData != null) {
            for (String key : customData.keySet()) {
                Object value = customData.get(key);
                if (value instanceof String) {
                    adjustEvent.addCallbackParameter(key, (String) value);
                }
            }
        }
        try {
            Adjust.trackEvent(adjustEvent);
        } catch (Throwable ex) {
            IxriZaLogger.logError(ex);
        }
    }

}
