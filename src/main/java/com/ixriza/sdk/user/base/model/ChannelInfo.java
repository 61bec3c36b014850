/*
 * Holds a user id together with a channel user and a channel code, mapped to and from JSON by Gson
 * under the keys in its annotations. parseChannelInfo returns null after logging when parsing
 * fails, and parseChannelInfoToJsonStr writes an instance back out as JSON.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.StringFog;

import java.util.HashMap;
import java.util.Map;

public final class ChannelInfo {

    @SerializedName("userId")
    public String userId;
    @SerializedName("channelUser")
    public String channelUser;
    @SerializedName("channelCode")
    public String channelCode;


    /**
     * On a Gson exception with non-empty input, sends a fixed decoded value, the raw JSON and the
     * stack trace through IxriZaLogger.logInfo, then returns null instead of throwing.
     */
    public static ChannelInfo parseChannelInfo(String json) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, ChannelInfo.class);
        } catch (Exception e) {
            try {
                if (!TextUtils.isEmpty(json)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(StringFog.decrypt(""), StringFog.decrypt(""));
                    map.put(StringFog.decrypt(""), json);
                    map.put(StringFog.decrypt(""), Log.getStackTraceString(e));
                    IxriZaLogger.logInfo(StringFog.decrypt(""), map);
                }
            } catch (Throwable ex) {
                LogUtil.e(Log.getStackTraceString(ex));
            }
            return null;
        }
    }

    /**
     * A new Gson is built per call; every field is written under its annotated key.
     */
    public static String parseChannelInfoToJsonStr(ChannelInfo channelInfo) {
        Gson gson = new Gson();
        return gson.toJson(channelInfo);
    }


    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelUser() {
        return channelUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelUser(String channelUser) {
        this.channelUser = channelUser;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists userId, channelCode and channelUser in that order behind decoded labels, each value
     * followed by a quote.
     */
    @Override
    public String toString() {
        return StringFog.decrypt("") + userId + '\'' +
                StringFog.decrypt("") + channelCode + '\'' +
                StringFog.decrypt("") + channelUser + '\'' +
                "}";
    }
}
