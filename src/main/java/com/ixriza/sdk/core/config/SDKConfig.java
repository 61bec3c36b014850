/*
 * Gson fills these public fields by name from the config JSON, so each key must match its field
 * exactly, including the capitalised EventStatus flags such as "Register". A key that is absent
 * leaves its field null for objects and lists, false for booleans and 0 for longs.
 */
package com.ixriza.sdk.core.config;

import java.util.List;
import java.util.Map;

/**
 * The SDK's config, as read from {@link SDKConfigManager#CONFIG_FILE}.
 */
public class SDKConfig {
    public AdjustReportConfig adjustReport;
    public AdjustConfig adjust;
    /**
     * The user center's login types.
     */
    public List<String> ucLoginType;

    /**
     * This is null when the JSON has no adjustReport object, and its eventStatus is then out of
     * reach.
     */
    public static class AdjustReportConfig {
        public EventStatus eventStatus;
        /**
         * Event name to Adjust event token.
         */
        public Map<String, String> eventToken;
    }

    /**
     * Which events are reported.
     */
    public static class EventStatus {
        /**
         * ReportBaseInfoUtils reads MaleFirstOnline and FemaleFirstOnline to decide whether a
         * gender's retention event gets a name at all.
         */
        public boolean Register;
        public boolean MaleFirstOnline;
        public boolean FemaleFirstOnline;
        public boolean Online;
        public boolean LevelUp;
        public boolean GetGift;
        public boolean FinishGuide;
        public boolean Share;
        public boolean Pay;
        public boolean ConsumerGold;
        public boolean EnterGameStore;
        public boolean EnterGiftBagStore;
        public boolean StartCheckOut;
        public boolean Day2Active;
        public boolean Day3Active;
        public boolean Day7Active;
        public boolean Pvp;
        public boolean Alliance;
        public boolean JoinGroup;
        public boolean CancelPay;
    }

    public static class AdjustConfig {
        public String appToken;
        public boolean enableImei;
        public long appSecretId;
        public long appSecretInfo1;
        public long appSecretInfo2;
        public long appSecretInfo3;
        public long appSecretInfo4;
    }
}
