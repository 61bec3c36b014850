/*
 * Each channel implements every report method. ReportManager keeps the registered channels and
 * calls the same method on each in turn, as its reportChannel shows. getPlatformName tells which
 * data platform a channel serves.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.Map;

/**
 * A report channel: turns the game's reports into one data platform's events.
 */
public interface IReportInstance {
    IxriZaDataPlatform getPlatformName();

    void reportStartup();

    void reportActivate();

    void reportRegister();

    void reportLogin();

    void reportRoleGender(int gender);

    void reportRoleGenderRetention(int gender, int retentionDays);

    void reportOnline();

    void reportLevelUp(String level);

    void reportGetGift();

    void reportFinishGuide();

    void reportShare();

    void reportPay(String currency);

    void reportPurchase(String currency, String payCurrency, Map<String, Object> customData);

    /**
     * reportSdkReport has two overloads: one takes a whole event map, the other an event name and
     * a role id.
     */
    void reportSdkReport(Map<String, Object> eventMap);

    void reportClientEvent(String eventId, Map<String, Object> customData);

    void reportChannel(Map<String, Object> customData);

    void reportError(String errorId, String name);

    void reportSdkReport(String eventName, String ixriza_roleid);

    /**
     * Unlike most reports here, this one takes its custom data as a String map, and
     * reportCustomEvent takes a Bundle.
     */
    void reportEvent(String data, Map<String, String> customData);

    void reportConsumerGold();

    void reportEnterGameStore();

    void reportEnterGameStore(Map<String, Object> customData);

    void reportEnterGiftBagStore();

    void reportAddToCart();

    void reportStartCheckOut();

    void reportRetentions(int days);

    void reportPvp();

    void reportAlliance();

    void reportJoinGroup();

    void reportCustomEvent(String eventKey, Bundle customData);

    void reportCancelPay();

    /**
     * The result comes back through the listener, not as a return value.
     */
    void getAdvertisingStrategy(Map<String, Object> data, OnAdvertisingStrategyListener listener);
}
