/*
 * Gathers device properties into one process-wide instance and turns them into a flat key-value
 * map for reporting. init must run first: it stores the Context and caches values that stay fixed
 * while the app runs, such as screen size, memory, board and fingerprint. getDeviceModelMap then
 * combines those cached fields with values it queries live on each call: network, battery, volume,
 * free storage, IMEI and the identifier values. It also adds app-level settings read from the
 * library's shared instance. Many missing strings are replaced by "" or "0", so those keys carry a
 * value instead of null.
 */
package com.ixriza.ctk.model;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.e.OaidProvider;
import com.ixriza.ctk.f.DeviceInfoUtils;
import com.ixriza.ctk.f.VersionUtils;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型： DeviceModel
 */

public class DeviceModel {
    /**
     * 平台：1.android
     */
    public int platform;
    /**
     * android id
     */
    public String androidId;
    /**
     * userAgent
     */
    public String userAgent;
    /**
     * android Serial No
     */
    public String sn;
    /**
     * 越狱
     */
    public int jailbreak;
    /**
     * 操作系统版本
     */
    public String osVersion;
    /**
     * CPU类型
     */
    public String cpu;
    /**
     * cpu型号
     */
    public String cpuType = "";
    /**
     * 内存大小
     */
    public long mem;
    /**
     * 设备型号
     */
    public String deviceModel;
    /**
     * 总的存储空间
     */
    public long stg;
    /**
     * 屏幕高度
     */
    public int screenHeight;
    /**
     * 屏幕宽度
     */
    public int screenWidth;
    /**
     * Imei为实时获取
     */
    public String imei;

    /**
     * 基带版本
     */
    public String basebandVersion;

    /**
     * 主板名称
     */
    public String board;
    /**
     * fingerprint
     */
    public String deviceFingerprint;
    /**
     * Application package name
     */
    public String packageName;
    /**
     * Read once in init and sent as "tvol". The current "vol" reading, by contrast, is fetched
     * again on every map build.
     */
    public int totalVolume;

    /**
     * Starts as true and keeps that value until init replaces it. It is sent as push_on, with 1
     * for true and 0 for false.
     */
    public boolean isPushOn = true;
    /**
     * Set to true only as the last step of init, so it stays false if any earlier call in init
     * throws.
     */
    public boolean initialized = false;

    /**
     * Kept from init and passed to the identifier and live device queries in getDeviceModelMap. It
     * is null before init runs, so building the map first would pass null to those calls.
     */
    public Context context;

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, so creation is
     * thread-safe without explicit locking.
     */
    public static class SingletonHolder {
        public static final DeviceModel INSTANCE = new DeviceModel();
    }

    public static DeviceModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceModel() {
    }

    /**
     * May be called more than once, and each call overwrites the stored Context and the cached
     * fields. There is no synchronization with a concurrent getDeviceModelMap call. imei is not
     * set here; it is filled in while the map is built.
     */
    public void init(Context context) {
        this.context = context;
        platform = 1;
        androidId = DeviceInfoUtils.getAndroidId(context);
        userAgent = DeviceInfoUtils.getUserAgent();
        sn = DeviceInfoUtils.getSerialNumber(context);
        jailbreak = DeviceInfoUtils.getJailbreak();
        osVersion = DeviceInfoUtils.getOsVersion();
        cpu = DeviceInfoUtils.getCpu();
        cpuType = DeviceInfoUtils.getCpuType();
        // Normalized to "" so the cached value is never null after init.
        if (cpuType == null) {
            cpuType = "";
        }
        mem = DeviceInfoUtils.getTotalMemory();
        stg = DeviceInfoUtils.getTotalStorage();
        deviceModel = DeviceInfoUtils.getDeviceModel();
        Point screenSize = DeviceInfoUtils.getScreenSize(context);
        // A null screen size leaves both width and height at 0 instead of throwing.
        screenWidth = screenSize == null ? 0 : screenSize.x;
        screenHeight = screenSize == null ? 0 : screenSize.y;
        totalVolume = DeviceInfoUtils.getTotalVolume(context);
        basebandVersion = DeviceInfoUtils.getBasebandVersion();
        // An empty primary reading falls back to a second source. The fallback result is stored
        // even if it is empty as well.
        if (TextUtils.isEmpty(basebandVersion)) {
            basebandVersion = DeviceInfoUtils.getFallbackBasebandVersion();
        }
        board = DeviceInfoUtils.getBoard();
        deviceFingerprint = DeviceInfoUtils.getDeviceFingerprint();
        packageName = DeviceInfoUtils.getPackageName(context);
        isPushOn = DeviceInfoUtils.isPushOn(context);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns a new HashMap on each call, so the caller owns it. As a side effect it overwrites
     * the imei field. It also makes many system and identifier queries, so each call does real
     * work.
     */
    public Map<String, Object> getDeviceModelMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        String adId = IxriZaIdentifier.getInstance(context).getRealTimeAdId();
        // An empty ad id is sent as "0"; any other value is upper-cased, so "ab-12" becomes
        // "AB-12".
        map.put("ad_id", TextUtils.isEmpty(adId) ? "0" : adId.toUpperCase());
        map.put("android_id", null == androidId ? "" : androidId);
        // Fetched on every call rather than in init. When the device query returns empty, the
        // value held by the library's shared instance is used instead.
        imei = DeviceInfoUtils.getImei(context);

        if (TextUtils.isEmpty(imei)) {
            imei = CTKLibrary.getInstance().getImeiData();
        }
        map.put("imei", null == imei ? "" : imei);
        map.put("ua", null == userAgent ? "" : userAgent);
        map.put("sn", null == sn ? "" : sn);
        map.put("jbk", jailbreak);
        map.put("os", osVersion);
        map.put("cpu", cpu);
        map.put("cpu_type", null == cpuType ? "" : cpuType);
        map.put("mem", mem);
        map.put("model", null == deviceModel ? "" : deviceModel);
        map.put("stg", stg);
        // Used storage is derived as cached total minus current free space. For example, stg 64000
        // and free 20000 give usg 44000. The total comes from init, while the free space is read
        // now.
        map.put("usg", stg - DeviceInfoUtils.getFreeStorage());
        map.put("hgt", screenHeight);
        map.put("wdt", screenWidth);
        map.put("tz", DeviceInfoUtils.getTimeZone());
        // Sent as the fixed string "0" on every call.
        map.put("utm", "0");
        map.put("fp", "0");
        String language = CTKLibrary.getInstance().getDeviceLang();
        map.put("dla", TextUtils.isEmpty(language) ? "" : language);
        map.put("net", DeviceInfoUtils.getNetType(context));
        map.put("carrier", DeviceInfoUtils.getCarrier(context));
        map.put("ifid", IxriZaIdentifier.getInstance(context).getIfIdSync());
        String ltid = CTKLibrary.getInstance().getLtid();
        map.put("ltid", ltid == null ? "" : ltid);
        map.put("batsts", DeviceInfoUtils.getBatteryStatus(context));
        map.put("batlvl", DeviceInfoUtils.getBatteryLevel(context));
        map.put("vol", DeviceInfoUtils.getVolume(context));
        map.put("tvol", totalVolume);
        map.put("board", board);
        map.put("bbv", basebandVersion);
        map.put("ssid", DeviceInfoUtils.getSsid(context));
        map.put("dfp", deviceFingerprint);
        String cv = VersionUtils.getVersion();
        map.put("cv", TextUtils.isEmpty(cv) ? "0" : cv);
        map.put("bundleid", packageName);
        map.put("if_version", IxriZaIdentifier.getIfIdVersion());
        String sdId = IxriZaIdentifier.getInstance(context).getSdIdSync();
        map.put("sdid", TextUtils.isEmpty(sdId) ? "" : sdId.toUpperCase());
        String kid = CTKLibrary.getInstance().getKingdomId();
        map.put("kid", TextUtils.isEmpty(kid) ? "0" : kid);
        String aid = CTKLibrary.getInstance().getAllianceId();
        map.put("aid", TextUtils.isEmpty(aid) ? "0" : aid);
        String uid = CTKLibrary.getInstance().getUserId();
        map.put("uid", TextUtils.isEmpty(uid) ? "0" : uid);
        String channel = CTKLibrary.getInstance().getChannel();
        map.put("channel", channel == null ? "" : channel);
        String gameLang = CTKLibrary.getInstance().getGameLang();
        map.put("gla", TextUtils.isEmpty(gameLang) ? "" : gameLang);
        String sv = CTKLibrary.getInstance().getSdkVersion();
        map.put("sv", TextUtils.isEmpty(sv) ? "0" : sv);
        String appVersion = CTKLibrary.getInstance().getAppVersion();
        map.put("apv", TextUtils.isEmpty(appVersion) ? "0" : appVersion);
        String gameVersion = CTKLibrary.getInstance().getGameVersion();
        map.put("gv", TextUtils.isEmpty(gameVersion) ? "0" : gameVersion);
        String glRenderer = CTKLibrary.getInstance().getGlRender();
        map.put("gl_renderer", glRenderer == null ? "" : glRenderer);
        String glVersion = CTKLibrary.getInstance().getGlVersion();
        map.put("gl_version", glVersion == null ? "" : glVersion);
        String glVendor = CTKLibrary.getInstance().getGlVendor();
        map.put("gl_vendor", glVendor == null ? "" : glVendor);

        // The identifier map may be null. In that case, or when it lacks the "oaid" key, oaid is
        // sent as "".
        Map<String, String> oaidMap = OaidProvider.getIdentifierMap(context);
        String oaid = oaidMap == null ? null : oaidMap.get("oaid");
        String uuid = IxriZaIdentifier.getInstance(context).getUUID();
        String adIdFromCache = IxriZaIdentifier.getInstance(context).getAdIdSync();
        // idfv is always sent empty.
        map.put("idfv", "");
        map.put("oaid", oaid == null ? "" : oaid);
        map.put("uuid", TextUtils.isEmpty(uuid) ? "" : uuid);
        // Mirrors ad_id: "0" when the cached value is empty, otherwise upper-cased.
        map.put("cache_ad_id", !TextUtils.isEmpty(adIdFromCache) ? adIdFromCache.toUpperCase() : "0");
        map.put("push_on", isPushOn ? 1 : 0);
        // radiov is always sent empty.
        map.put("radiov", "");
        return map;
    }
}
