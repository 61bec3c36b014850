/*
 * Every test runs the SDK against a local MockWebServer that Adjust reaches through its test base
 * URL, so each Adjust request (session, event, sdk_info) can be read back. setUp builds the HTTPS
 * server with its per-path adid answers, points Adjust's test and connection options at it, resets
 * the static report state, and registers a recording proxy channel before creating the activity. A
 * test then calls start(), reads requests in send order with take, and drives main-thread work
 * with the looper or idleUntil. tearDown unregisters the Adjust instance from the process-wide
 * EventBus and stops the server.
 */
package com.ixriza.sdk.report.adjust;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.network.UtilNetworking;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.PushProvider;
import com.ixriza.sdk.report.base.IReportInstance;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;
import com.ixriza.sdk.report.base.ReportManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

import g.g.b.f.a.PushTokenEvent;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The SDK's start with its Adjust module, the reports it sends to a local stand-in of Adjust's
 * server (Adjust's own base URL setting, over TLS with a local certificate), the adid and the
 * push token.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustReportTest {
    static final HeldCertificate CERT = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();

    final MockWebServer server = new MockWebServer();
    /** The adid the stand-in server answers for each path; none when absent. */
    final Map<String, String> adids = new HashMap<>();
    /**
     * Records every first argument ReportManager passes to reportChannel on the proxy, in order;
     * the adid reports arrive here as maps.
     */
    final List<Object> channel = new ArrayList<>();
    ActivityController<Activity> controller;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // The false argument means no proxy tunnel, so the server speaks plain HTTPS.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The query string is dropped before the lookup, so /session?x answers like
                // /session. A path with no adid gets {} and Adjust sees no adid.
                String adid = adids.get(r.getPath().replaceAll("\\?.*", ""));
                return new MockResponse().setBody(adid == null ? "{}" : "{\"adid\":\"" + adid + "\"}");
            }
        });
        server.start();
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        // Adjust's requests go to this server. The port is known only after start, which is why
        // the server is started first.
        options.baseUrl = "https://localhost:" + server.getPort();
        Adjust.setTestOptions(options);
        UtilNetworking.IConnectionOptions defaults = UtilNetworking.createDefaultConnectionOptions();
        // The defaults run first and the trusting socket factory is set after them, so the factory
        // the connection keeps is the one that accepts CERT.
        AdjustFactory.setConnectionOptions((connection, clientSdk) -> {
            defaults.applyConnectionOptions(connection, clientSdk);
            connection.setSSLSocketFactory(new HandshakeCertificates.Builder()
                    .addTrustedCertificate(CERT.certificate()).build().sslSocketFactory());
        });
        // The instance and the retry counter are static and would carry over from an earlier test;
        // the polling tests count retries from zero.
        AdjustReportInstance.instance = null;
        AdjustReportInstance.retryCount.set(0);
        // RELEASE makes Adjust report the production environment; moduleStartRules switches to
        // DEBUG to get the sandbox.
        IxriZaCore.setHttpEnvironment(OneMTSDKHttpEnvironment.RELEASE);
        // Cleared so that the proxy below and the instance start() adds are the only channels.
        ReportManager.getInstance().reportInstances.clear();
        // A channel that records what ReportManager hands it.
        ReportManager.getInstance().registerReportInstance((IReportInstance) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IReportInstance.class}, (p, m, a) -> {
                    if (m.getName().equals("reportChannel")) channel.add(a[0]);
                    // Methods returning boolean answer whether the argument is the proxy itself,
                    // so equals works as identity and list lookups find the proxy; every other
                    // method gives null.
                    return m.getReturnType() == boolean.class ? p == a[0] : null;
                }));
        // Granted at install on a device; Robolectric grants only what a test asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // The activity is only created here. start() starts and resumes it after IxriZaCore.init,
        // so the resume that leads to the /session request comes after the SDK is set up.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The instance registered itself on the default EventBus, which outlives the test. A test
        // that never started leaves instance null, with nothing to undo.
        if (AdjustReportInstance.instance != null) EventBus.getDefault().unregister(AdjustReportInstance.instance);
        server.shutdown();
    }

    /** The game's start, as AppActivity does it, then the activity comes to the front. */
    private AdjustReportInstance start() {
        IxriZaCore.init(activity);
        controller.start().resume();
        return AdjustReportInstance.getInstance();
    }

    /** The parameters of the next request to path (others are skipped). */
    private Map<String, String> take(String path) throws Exception {
        RecordedRequest r;
        // Waits up to 20 s for each request and consumes those whose path does not start with
        // path, so they can't be read later. A timeout returns null and ends in the
        // AssertionError.
        while ((r = server.takeRequest(20, TimeUnit.SECONDS)) != null) {
            if (!r.getPath().startsWith(path)) continue;
            // Map.of rejects null, so a request without an Authorization header fails here. The
            // header sits beside the body's fields under the key Authorization.
            Map<String, String> params = new HashMap<>(Map.of("Authorization", r.getHeader("Authorization")));
            // The body is form-encoded: each pair splits at its first '=' and its value is
            // URL-decoded. A pair with no '=' would throw on p[1].
            for (String kv : r.getBody().readUtf8().split("&")) {
                String[] p = kv.split("=", 2);
                params.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
            }
            return params;
        }
        throw new AssertionError("nothing sent to " + path);
    }

    private void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Runs at most 200 rounds of 25 ms, about 5 s, idling the main looper after each wait so
        // work posted to the main thread runs. On timeout it returns quietly and the caller's
        // assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gameStartStartsAdjustModule() throws Exception {
        AdjustReportInstance report = start();
        ReportChannelDeviceInfoManager devices = ReportChannelDeviceInfoManager.getInstance();
        assertEquals("adjust", devices.partnerName);
        assertSame(AdjustDeviceInfoInstance.getInstance(), devices.deviceInfoInstances.get("adjust"));
        assertTrue(ReportManager.getInstance().reportInstances.contains(report));
        assertTrue(EventBus.getDefault().isRegistered(report));
        assertTrue(activity.getFragmentManager().findFragmentByTag("adjust") instanceof AdjustFragment);
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(
                new Intent("com.android.vending.INSTALL_REFERRER")).get(0) instanceof AdjustReferrerReceiver);
        // Adjust.onCreate with the config's app token; the resumed activity starts its session.
        Map<String, String> session = take("/session");
        // The token and the environment come from the loaded config and from the RELEASE setting
        // made in setUp; the Authorization header carries secret_id 1.
        assertEquals("appadjust123", session.get("app_token"));
        assertEquals("production", session.get("environment"));
        assertTrue(session.get("Authorization").contains("secret_id=\"1\""));
    }

    @Test
    public void moduleStartRules() throws Exception {
        SDKConfig noAppToken = new SDKConfig();
        noAppToken.adjustReport = new SDKConfig.AdjustReportConfig();
        noAppToken.adjustReport.eventStatus = new SDKConfig.EventStatus();
        noAppToken.adjustReport.eventToken = new HashMap<>();
        noAppToken.adjust = new SDKConfig.AdjustConfig();
        // Two configs are refused: an empty one, and one with every Adjust section but no app
        // token. Each gives an IllegalArgumentException naming the config file and a fatal log
        // entry.
        for (SDKConfig config : new SDKConfig[]{new SDKConfig(), noAppToken}) {
            // Cleared each round so the log check sees only that round's entries.
            ShadowLog.clear();
            try {
                new ReportAdjustModuleService().initModule(activity, config);
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().contains("onemt-sdk-config.json"));
            }
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("fatal AdjustConfigError")));
        }
        // Outside RELEASE Adjust runs in its sandbox.
        IxriZaCore.setHttpEnvironment(OneMTSDKHttpEnvironment.DEBUG);
        AdjustReportInstance r = start();
        assertEquals("sandbox", take("/session").get("environment"));
        // Enabled IMEI reading calls Adjust's IMEI plugin by reflection (not in this app: logged).
        SDKConfigManager.sdkConfig.adjust.enableImei = true;
        // initialize is called again on the running instance so that the changed enableImei flag
        // is read.
        r.initialize(activity, SDKConfigManager.sdkConfig.adjustReport, SDKConfigManager.sdkConfig.adjust);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("ClassNotFoundException: com.adjust.sdk.imei.AdjustImei")));
    }

    @Test
    public void reportsReachAdjust() throws Exception {
        AdjustReportInstance r = start();
        // This map is the config the instance reads, so the FemaleDay7Active token added here is
        // used by reportRoleGenderRetention(2, 7).
        Map<String, String> token = SDKConfigManager.sdkConfig.adjustReport.eventToken;
        token.put("FemaleDay7Active", "tk0101");
        r.reportRegister();
        r.reportRoleGender(1);
        r.reportRoleGender(2);
        r.reportRoleGenderRetention(2, 7);
        r.reportOnline();
        r.reportLevelUp("10");
        r.reportGetGift();
        r.reportFinishGuide();
        r.reportShare();
        r.reportPay("1.5");
        // A purchase also arrives as a Pay event; its partner_params are what set it apart from
        // reportPay.
        r.reportPurchase("4.99", "EUR", new HashMap<>(Map.of("productid", "gold1", "pricelevel", "3")));
        r.reportEnterGameStore(new HashMap<>(Map.of("content", "shop", "currency", "USD")));
        r.reportEnterGiftBagStore();
        r.reportStartCheckOut();
        r.reportRetentions(2);
        r.reportRetentions(3);
        r.reportRetentions(7);
        r.reportPvp();
        r.reportAlliance();
        r.reportJoinGroup();
        Bundle custom = new Bundle();
        custom.putString("from", "mail");
        custom.putInt("count", 2);
        // Only the string value appears in callback_params; the int count is absent from the
        // expected {"from":"mail"}.
        r.reportCustomEvent("Share", custom);
        r.reportCancelPay();
        r.reportConsumerGold();
        StringBuilder extras = new StringBuilder();
        // One name per event, in send order: reportLevelUp("10") yields LevelUp then LevelUp10,
        // the two genders give MaleFirstOnline and FemaleFirstOnline, retentions 2, 3 and 7 give
        // the DayNActive names, and both pay calls give Pay.
        for (String name : ("Register MaleFirstOnline FemaleFirstOnline FemaleDay7Active Online LevelUp LevelUp10 GetGift"
                + " FinishGuide Share Pay Pay EnterGameStore EnterGiftBagStore StartCheckOut Day2Active Day3Active"
                + " Day7Active Pvp Alliance JoinGroup Share CancelPay ConsumerGold").split(" ")) {
            Map<String, String> event = take("/event");
            // Each event's token must be the config's token for that name; the name doubles as the
            // failure message.
            assertEquals(name, token.get(name), event.get("event_token"));
            if (name.equals("Pay")) {
                boolean purchase = event.containsKey("partner_params");
                // Revenue is sent with five decimals and reportPay uses USD: "1.5" becomes 1.50000
                // USD, and the purchase becomes 4.99000 EUR.
                assertEquals(purchase ? "4.99000 EUR" : "1.50000 USD", event.get("revenue") + " " + event.get("currency"));
                extras.append(purchase ? event.get("partner_params").contains("\"productid\":\"gold1\"") : "pay");
            }
            if (name.equals("EnterGameStore")) extras.append(event.get("partner_params").contains("\"content\":\"shop\""));
            if (event.containsKey("callback_params")) extras.append(event.get("callback_params"));
        }
        // pay (from reportPay), true (the purchase's product id), true (the store content), then
        // the custom event's callback parameters, the only ones sent.
        assertEquals("paytruetrue{\"from\":\"mail\"}", extras.toString());
    }

    @Test
    public void reportRules() throws Exception {
        try {
            // An instance that was never initialized refuses reports with
            // IllegalArgumentException.
            new AdjustReportInstance().reportShare();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        AdjustReportInstance r = start();
        SDKConfig.AdjustReportConfig config = SDKConfigManager.sdkConfig.adjustReport;
        config.eventStatus.Register = false;
        config.eventStatus.MaleFirstOnline = false;
        config.eventToken.remove("Online");
        config.eventToken.put("MaleDay2Active", "tk0102");
        config.eventToken.remove("Pay");
        // None of these send anything except reportLevelUp("03"), which sends LevelUp only. The
        // silent cases are: Register and MaleFirstOnline disabled, the Online and Pay tokens
        // removed, gender 3, the male day-2 retention, an empty level, day 4, and an unknown
        // custom name.
        r.reportRegister();
        r.reportOnline();
        r.reportRoleGender(1);
        r.reportRoleGender(3);
        r.reportRoleGenderRetention(1, 2);
        r.reportLevelUp("");
        r.reportLevelUp("03");
        r.reportRetentions(4);
        r.reportPay("2");
        r.reportCustomEvent("Unknown", null);
        r.reportShare();
        // take reads events in order, so the first two being LevelUp and Share shows nothing else
        // was sent before or between them.
        assertEquals(config.eventToken.get("LevelUp"), take("/event").get("event_token"));
        assertEquals(config.eventToken.get("Share"), take("/event").get("event_token"));
    }

    @Test
    public void sessionAdidIsReportedOnce() throws Exception {
        // Here the session answer itself carries the adid.
        adids.put("/session", "adid-1");
        start();
        take("/session");
        idleUntil(() -> !channel.isEmpty());
        // The adid is reported once, wrapped as ext_deviceid → {adjust: adid}, and the device-info
        // instance keeps it.
        assertEquals(List.of(Map.of("ext_deviceid", Map.of("adjust", "adid-1"))), channel);
        assertEquals("adid-1", AdjustDeviceInfoInstance.getInstance().getAdid());
        // Two minutes of main-looper time bring no second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(1, channel.size());
    }

    @Test
    public void adidPolling() throws Exception {
        // Only event answers carry an adid, so after the session the instance keeps polling.
        adids.put("/event", "adid-2");
        AdjustReportInstance r = start();
        take("/session");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 s of looper time gives 3 tries, about one every 10 s, and nothing is reported while
        // Adjust has no adid.
        assertEquals(3, AdjustReportInstance.retryCount.get());
        assertTrue(channel.isEmpty());
        // Adjust gets an adid with the next event's answer; the next poll reports it.
        r.reportShare();
        take("/event");
        // Adjust takes up the answer on its own thread, so real time is allowed, up to 5 s, until
        // getAdid sees it. Then 10 s of looper time lets one more poll run.
        for (int i = 0; i < 200 && Adjust.getAdid() == null; i++) Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(Map.of("ext_deviceid", Map.of("adjust", "adid-2"))), channel);
    }

    @Test
    public void adidPollingStopsAfterTenTries() throws Exception {
        start();
        take("/session");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        // 300 s would allow about 30 tries at the 10 s pace seen above, yet the counter stops at
        // 11 and nothing is reported.
        assertEquals(11, AdjustReportInstance.retryCount.get());
        assertTrue(channel.isEmpty());
    }

    @Test
    public void pushTokenEventGivesAdjustTheToken() throws Exception {
        start();
        take("/session");
        // The empty token must not be sent: take returns the first /sdk_info request, and that
        // request has to carry push-1.
        PushProvider.setPushToken("");
        EventBus.getDefault().post(new PushTokenEvent());
        PushProvider.setPushToken("push-1");
        EventBus.getDefault().post(new PushTokenEvent());
        assertEquals("push-1", take("/sdk_info").get("push_token"));
    }
}
