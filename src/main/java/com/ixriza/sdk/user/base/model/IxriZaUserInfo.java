/*
 * Turns AccountInfo account data into the user profile handed to callers: ids, display name, auth
 * id, older Facebook fields and a list of linked platforms. parse copies fields in order and pulls
 * originalId, plus authId when the session is missing, from IxriZaIdentifier. It then calls one
 * add helper per platform, and each helper appends an IxriZaBindPlatform only when that platform's
 * id is non-empty. An exception during parse is logged and a default object is returned, so parse
 * never hands back null.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.base.util.StringUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxriZaUserInfo {

    /**
     * These labels are built by StringFog.decrypt when the class is initialized. parse copies
     * userType from AccountInfo without checking it against them.
     */
    public static final String USER_TYPE_GUEST = StringFog.decrypt("");

    public static final String USER_TYPE_NORMAL = StringFog.decrypt("");

    public static final String USER_TYPE_CHANNEL = StringFog.decrypt("");

    public String userType;

    public String userId;//用户ID

    public String userName; // 玩家昵称

    /**
     * parse fills this from IxriZaIdentifier's getSdIdSync, not from the account data.
     */
    public String originalId;//用户的唯一id

    public String authId; //oneMT帐号信息

    /**
     * Starts as an empty string, and parse also turns a null Facebook id into "". The field is
     * null only if a caller sets null.
     */
    public String facebookUserid = "";//(facebook id)

    public String facebookUsername;

    /**
     * Null on a default instance, including the one returned for null data or a failed parse.
     * After a successful parse it is a list, possibly empty.
     */
    public List<IxriZaBindPlatform> bindPlatforms;


    /**
     * Null data yields an instance with default field values, the same result as the failure path.
     */
    public static IxriZaUserInfo parse(AccountInfo data) {
        if (data == null) {
            return new IxriZaUserInfo();
        }
        try {
            IxriZaUserInfo userInfo = new IxriZaUserInfo();
            userInfo.setUserType(data.getUserType());
            userInfo.setUserId(data.getUserId());
            // A null or empty name falls back to the mobile value; for example, name "" and mobile
            // "m1" give userName "m1".
            if (TextUtils.isEmpty(data.getName())) {
                userInfo.setUserName(data.getMobile());
            } else {
                userInfo.setUserName(data.getName());
            }
            // originalId ignores the account data entirely and always comes from the identifier
            // service.
            userInfo.setOriginalId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdIdSync());
            // authId takes the session id when one is present and falls back to the identifier's
            // auth id otherwise.
            if (TextUtils.isEmpty(data.getSessionId())) {
                userInfo.setAuthId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getAuthIdSync());
            } else {
                userInfo.setAuthId(data.getSessionId());
            }
            // A missing Facebook id becomes "" here, whereas the matching bind entry is skipped
            // entirely when the id is empty.
            userInfo.setFacebookUserid(data.getFacebookId() == null ? "" : data.getFacebookId());
            userInfo.setFacebookUsername(data.getFacebookName() == null ? "" : data.getFacebookName());
            // The order of these calls fixes the list order: Facebook, Google, Huawei, Twitter,
            // WeChat, QQ. Each helper adds at most one entry, so an account linked to all six
            // platforms yields six entries.
            List<IxriZaBindPlatform> bindPlatforms = new ArrayList<>();
            addFacebookBindPlatform(data, bindPlatforms);
            addGoogleBindPlatform(data, bindPlatforms);
            addHuaWeiBindPlatform(data, bindPlatforms);
            addTwitterBindPlatform(data, bindPlatforms);
            addWechatBindPlatform(data, bindPlatforms);
            addQQBindPlatform(data, bindPlatforms);
            userInfo.setBindPlatforms(bindPlatforms);
            return userInfo;
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            return new IxriZaUserInfo();
        }
    }

    /**
     * data must not be null, because it is read without a check; parse calls these public helpers
     * only after its own null test. Name and avatar go through convertNullToEmpty.
     */
    public static void addQQBindPlatform(AccountInfo data, List<IxriZaBindPlatform> bindPlatforms) {
        if (!TextUtils.isEmpty(data.getQqOpenId())) {
            IxriZaBindPlatform qqBindPlatform = new IxriZaBindPlatform();
            qqBindPlatform.setPlatformCode(IxriZaAccountPlatform.QQ);
            qqBindPlatform.setUserId(data.getQqOpenId());
            qqBindPlatform.setUserName(StringUtilsKt.convertNullToEmpty(data.getQqName()));
            qqBindPlatform.setUserAvatar(StringUtilsKt.convertNullToEmpty(data.getQqAvatar()));
            bindPlatforms.add(qqBindPlatform);
        }
    }

    /**
     * Same pattern as the QQ helper, with the Facebook id as the bind entry's user id.
     */
    public static void addFacebookBindPlatform(AccountInfo data, List<IxriZaBindPlatform> bindPlatforms) {
        if (!TextUtils.isEmpty(data.getFacebookId())) {
            IxriZaBindPlatform facebookBindPlatform = new IxriZaBindPlatform();
            facebookBindPlatform.setPlatformCode(IxriZaAccountPlatform.FACEBOOK);
            facebookBindPlatform.setUserId(data.getFacebookId());
            facebookBindPlatform.setUserName(StringUtilsKt.convertNullToEmpty(data.getFacebookName()));
            facebookBindPlatform.setUserAvatar(StringUtilsKt.convertNullToEmpty(data.getFacebookAvatar()));
            bindPlatforms.add(facebookBindPlatform);
        }
    }

    public static void addGoogleBindPlatform(AccountInfo data, List<IxriZaBindPlatform> bindPlatforms) {
        if (!TextUtils.isEmpty(data.getGoogleId())) {
            IxriZaBindPlatform googleBindPlatform = new IxriZaBindPlatform();
            googleBindPlatform.setPlatformCode(IxriZaAccountPlatform.GOOGLE);
            googleBindPlatform.setUserId(data.getGoogleId());
            googleBindPlatform.setUserName(StringUtilsKt.convertNullToEmpty(data.getGoogleName()));
            googleBindPlatform.setUserAvatar(StringUtilsKt.convertNullToEmpty(data.getGoogleAvatar()));
            bindPlatforms.add(googleBindPlatform);
        }
    }

    public static void addTwitterBindPlatform(AccountInfo data, List<IxriZaBindPlatform> bindPlatforms) {
        if (!TextUtils.isEmpty(data.getTwitterId())) {
            IxriZaBindPlatform twitterBindPlatform = new IxriZaBindPlatform();
            twitterBindPlatform.setPlatformCode(IxriZaAccountPlatform.TWITTER);
            twitterBindPlatform.setUserId(data.getTwitterId());
            twitterBindPlatform.setUserName(StringUtilsKt.convertNullToEmpty(data.getTwitterName()));
            twitterBindPlatform.setUserAvatar(StringUtilsKt.convertNullToEmpty(data.getTwitterAvatar()));
            bindPlatforms.add(twitterBindPlatform);
        }
    }

    /**
     * This is the only helper that sets an extension. A non-empty union id is put in a map under a
     * StringFog.decrypt key and stored as JSON through setExtensionFromMap; without one, extension
     * stays null.
     */
    public static void addWechatBindPlatform(AccountInfo data, List<IxriZaBindPlatform> bindPlatforms) {
        if (!TextUtils.isEmpty(data.getWechatOpenId())) {
            IxriZaBindPlatform weChatBindPlatform = new IxriZaBindPlatform();
            weChatBindPlatform.setPlatformCode(IxriZaAccountPlatform.WECHAT);
            weChatBindPlatform.setUserId(data.getWechatOpenId());
            weChatBindPlatform.setUserName(StringUtilsKt.convertNullToEmpty(data.getWechatName()));
            weChatBindPlatform.setUserAvatar(StringUtilsKt.convertNullToEmpty(data.getWechatAvatar()));
            if (!TextUtils.isEmpty(data.getWechatUnionId())) {
                Map<String, Object> extension = new HashMap<>();
                extension.put(StringFog.decrypt(""), data.getWechatUnionId());
                weChatBindPlatform.setExtensionFromMap(extension);
            }
            bindPlatforms.add(weChatBindPlatform);
        }
    }

    /**
     * Uses the Huawei player id, not a separate user id, as the bind entry's user id.
     */
    public static void addHuaWeiBindPlatform(AccountInfo data, List<IxriZaBindPlatform> bindPlatforms) {
        if (!TextUtils.isEmpty(data.getHuaWeiPlayerId())) {
            IxriZaBindPlatform huaWeiBindPlatform = new IxriZaBindPlatform();
            huaWeiBindPlatform.setPlatformCode(IxriZaAccountPlatform.HUAWEI);
            huaWeiBindPlatform.setUserId(data.getHuaWeiPlayerId());
            huaWeiBindPlatform.setUserName(StringUtilsKt.convertNullToEmpty(data.getHuaWeiName()));
            huaWeiBindPlatform.setUserAvatar(StringUtilsKt.convertNullToEmpty(data.getHuaWeiAvatar()));
            bindPlatforms.add(huaWeiBindPlatform);
        }
    }

    public String getAuthId() {
        return authId;
    }

    public List<IxriZaBindPlatform> getBindPlatforms() {
        return bindPlatforms;
    }

    /**
     * After parse this matches the Facebook bind entry's id when one exists, and is "" otherwise.
     */
    @Deprecated
    public String getFacebookUserid() {
        return facebookUserid;
    }

    @Deprecated
    public String getFacebookUsername() {
        return facebookUsername;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setBindPlatforms(List<IxriZaBindPlatform> bindPlatforms) {
        this.bindPlatforms = bindPlatforms;
    }

    public void setFacebookUserid(String facebookUserid) {
        this.facebookUserid = facebookUserid;
    }

    public void setFacebookUsername(String facebookUsername) {
        this.facebookUsername = facebookUsername;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // bindPlatforms prints through List.toString, which calls each
        // IxriZaBindPlatform.toString. A null list prints as "null".
        return StringFog.decrypt("") + userType + "'" +
                StringFog.decrypt("") + userId + "'" +
                StringFog.decrypt("") + userName + "'" +
                StringFog.decrypt("") + originalId + "'" +
                StringFog.decrypt("") + authId + "'" +
                StringFog.decrypt("") + facebookUserid + "'" +
                StringFog.decrypt("") + facebookUsername + "'" +
                StringFog.decrypt("") + bindPlatforms + "'}";
    }
}
