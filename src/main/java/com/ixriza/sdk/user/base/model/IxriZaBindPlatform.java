/*
 * Describes one third-party account linked to a user: its platform code, that platform's user id,
 * name and avatar, and a free-form extension string. IxriZaUserInfo builds these objects while
 * parsing account data. The extension can be set directly or built as JSON from a map.
 */
package com.ixriza.sdk.user.base.model;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.StringFog;

import java.util.Map;

public class IxriZaBindPlatform {

    /**
     * Holds an IxriZaAccountPlatform constant, such as the FACEBOOK or QQ values that
     * IxriZaUserInfo assigns.
     */
    @IxriZaAccountPlatform
    public int platformCode;//2 facebook平台 3 微信平台 4 qq平台 5 twitter平台 10 google平台 11华为平台

    public String userId;

    public String userName;

    public String userAvatar;

    /**
     * Holds a JSON string when set through setExtensionFromMap, and stays null when no extension
     * was given.
     */
    public String extension;

    public String getExtension() {
        return extension;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * A null map leaves the current extension unchanged. If GsonUtil throws, the error is only
     * logged and the old value also stays, so the caller gets no failure signal.
     */
    public void setExtensionFromMap(Map<String, Object> map){
        if(map!=null){
            try {
                extension = GsonUtil.toJsonStr(map);

            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Labels come from StringFog.decrypt. platformCode is printed unquoted, the string fields
        // are quoted, and null values print as "null".
        return StringFog.decrypt("") + platformCode +
                StringFog.decrypt("") + userId + "'" +
                StringFog.decrypt("") + userName + "'" +
                StringFog.decrypt("") + userAvatar + "'" +
                StringFog.decrypt("") + extension + "'}";
    }
}
