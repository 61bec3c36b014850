/*
 * Holds one signed-in account as a plain record that Gson maps to and from JSON, with each field
 * taking its JSON key from its SerializedName annotation. parseAccountInfo builds an instance from
 * a string and returns null after logging when parsing fails, while parseAccountInfoToJsonStr and
 * parseAccountInfoToMap turn an instance back into JSON text or a map. The query methods work out
 * account state from which fields are empty: bindings to email, mobile and third-party accounts,
 * guest or normal type, and whether a stored login is older than thirty days. isShowRedHot also
 * reads the shared LoginTypeMananger.INSTANCE to decide which missing bindings count. clone gives
 * a shallow field-by-field copy.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.StringFog;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public and also have getters and setters, so callers may read or write either way;
 * Gson reads and writes the fields directly, not through these accessors.
 */
public final class AccountInfo implements Cloneable {


    /**
     * The three type values are decoded once when the class loads; isGuest and isNormalUser
     * compare userType against TYPE_GUEST and TYPE_NORMAL, and no method here reads TYPE_CHANNEL.
     */
    public static final String TYPE_GUEST = StringFog.decrypt("");
    public static final String TYPE_NORMAL = StringFog.decrypt("");
    public static final String TYPE_CHANNEL = StringFog.decrypt("");


    /**
     * Renaming a Java field leaves the JSON unchanged because the annotation fixes the key, but
     * changing an annotation value stops JSON that uses the old key from filling that field.
     */
    @SerializedName("userid")
    public String userId;
    @SerializedName("sessionid")
    public String sessionId;
    @SerializedName("usertype")
    public String userType;
    @SerializedName("email")
    public String email;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("areacode")
    public String areaCode;
    @SerializedName("regioncode")
    public String regionCode;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("encryptmobile")
    public String encryptMobile;
    @SerializedName("ggid")
    public String googleId;
    @SerializedName("ggavatar")
    public String googleAvatar;
    @SerializedName("ggname")
    public String googleName;
    @SerializedName("fbid")
    public String facebookId;
    @SerializedName("fbavatar")
    public String facebookAvatar;

    @SerializedName("fbname")
    public String facebookName;
    @SerializedName("twname")
    public String twitterName;
    @SerializedName("twavatar")
    public String twitterAvatar;
    @SerializedName("twid")
    public String twitterId;


    @SerializedName("igid")
    public String instagramId;
    @SerializedName("igavatar")
    public String instagramAvatar;
    @SerializedName("igname")
    public String instagramName;
    @SerializedName("wxname")
    public String wechatName;
    @SerializedName("wxavatar")
    public String wechatAvatar;
    @SerializedName("wxunionid")
    public String wechatUnionId;

    @SerializedName("wxopenid")
    public String wechatOpenId;

    @SerializedName("qqname")
    public String qqName;
    @SerializedName("qqavatar")
    public String qqAvatar;
    @SerializedName("qqopenid")
    public String qqOpenId;
    @SerializedName("hwplayerid")
    public String huaWeiPlayerId;
    @SerializedName("hwname")
    public String huaWeiName;
    @SerializedName("hwavatar")
    public String huaWeiAvatar;

    @SerializedName("gcname")
    public String gcname;
    @SerializedName("gcavatar")
    public String gcAvatar;

    @SerializedName("passportid")
    public String passportid;
    /**
     * 是否存在通行证，true存在，false不存在
     */
    @SerializedName("passportcreated")
    public boolean passportcreated;
    //是否是支持游戏
    @SerializedName("projectExisted")
    public boolean projectExisted;
    /**
     * true通行证正常，false不正常
     */
    @SerializedName("validflag")
    public boolean validflag;
    /**
     * 是否曾经绑定过游戏，true已绑定过，false未绑定过
     */
    @SerializedName("bindflag")
    public boolean bindflag;

    //上次登录完成时间
    public long lastLoginTime;

    //是否可以自动登录
    public boolean isCanAutoLogin=true;

    /**
     * This field and the two after it, like lastLoginTime and isCanAutoLogin, have no annotation,
     * so Gson reads and writes them under their Java names and renaming any of them changes the
     * JSON key. Because the class has only the implicit no-argument constructor, Gson runs the
     * field initializers, so isCanAutoLogin stays true when its key is absent from the JSON.
     */
    public String sgdid;

    public String inheritcode;

    public String inherittoken;


    /**
     * Returns the parsed account, or null when Gson throws; a parse failure never reaches the
     * caller as an exception.
     */
    public static AccountInfo parseAccountInfo(String json) {
        try {
            // A new Gson is built on each call and no state is kept between calls.
            Gson gson = new Gson();
            return gson.fromJson(json, AccountInfo.class);
        } catch (Exception e) {
            try {
                // The failure is reported only for non-empty input, as a three-entry map of a
                // fixed decoded value, the raw JSON and the parse stack trace, sent through
                // IxriZaLogger.logInfo under a decoded tag.
                if (!TextUtils.isEmpty(json)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(StringFog.decrypt(""), StringFog.decrypt(""));
                    map.put(StringFog.decrypt(""), json);
                    map.put(StringFog.decrypt(""), Log.getStackTraceString(e));
                    IxriZaLogger.logInfo(StringFog.decrypt(""), map);
                }
            } catch (Throwable ex) {
                // If building or sending that report throws, the parse exception's stack trace is
                // written through LogUtil.e instead, so a logging problem still ends in the null
                // return below.
                LogUtil.e(Log.getStackTraceString(e));
            }
            return null;
        }
    }

    /**
     * Serializes every non-transient field, including the unannotated ones, under the keys
     * described above.
     */
    public static String parseAccountInfoToJsonStr(AccountInfo accountInfo) {
        Gson gson = new Gson();
        return gson.toJson(accountInfo);
    }

    /**
     * Goes through the JSON text, so map keys are the JSON keys rather than the Java field names,
     * and the value types are whatever GsonUtil.parseToMap produces from that text.
     */
    public static Map<String,Object> parseAccountInfoToMap(AccountInfo accountInfo){
        return GsonUtil.parseToMap(parseAccountInfoToJsonStr(accountInfo));

    }


    public String getAreaCode() {
        return areaCode;
    }

    public String getEmail() {
        return email;
    }

    public String getEncryptMobile() {
        return encryptMobile;
    }

    public String getFacebookAvatar() {
        return facebookAvatar;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getGcAvatar() {
        return gcAvatar;
    }

    public String getGcname() {
        return gcname;
    }

    public String getGoogleAvatar() {
        return googleAvatar;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getHuaWeiAvatar() {
        return huaWeiAvatar;
    }

    public String getHuaWeiName() {
        return huaWeiName;
    }

    public String getHuaWeiPlayerId() {
        return huaWeiPlayerId;
    }

    public String getImage() {
        return image;
    }

    public String getInheritcode() {
        return inheritcode;
    }
    public String getInherittoken() {
        return inherittoken;
    }
    public String getInstagramAvatar() {
        return instagramAvatar;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramName() {
        return instagramName;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPassportid() {
        return passportid;
    }

    public String getQqAvatar() {
        return qqAvatar;
    }

    public String getQqName() {
        return qqName;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSgdid() {
        return sgdid;
    }

    /**
     * Compares the argument against eight decoded codes in turn and returns the name field of the
     * first match. An unknown code gives an empty string, a matched code whose field is unset
     * gives null, and a null argument throws NullPointerException from equals.
     */
    public String getThirdPartyName(String thirdPartyName) {
        String name = "";

        if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getFacebookName();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getGoogleName();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getHuaWeiName();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getQqName();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getWechatName();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getInstagramName();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getGcname();
        } else if (thirdPartyName.equals(StringFog.decrypt(""))) {
            name = getTwitterName();
        }
        return name;
    }

    public String getTwitterAvatar() {
        return twitterAvatar;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getWechatAvatar() {
        return wechatAvatar;
    }

    public String getWechatName() {
        return wechatName;
    }

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public String getWechatUnionId() {
        return wechatUnionId;
    }

    /**
     * True when at least one of eight fields is non-empty: email, mobile, facebookName,
     * googleName, huaWeiName, wechatName, qqName and twitterName. gcname and instagramName are not
     * checked, so an account with only instagramName set returns false.
     */
    public boolean hasBoundAnyThirdParty() {
        return !(
                TextUtils.isEmpty(facebookName) &&
                        TextUtils.isEmpty(email) &&
                        TextUtils.isEmpty(mobile) &&
                        TextUtils.isEmpty(googleName) &&
                        TextUtils.isEmpty(huaWeiName) &&
                        TextUtils.isEmpty(wechatName) &&
                        TextUtils.isEmpty(qqName) &&
                        TextUtils.isEmpty(twitterName)
        );
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(name);
    }

    public boolean hasBoundMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    /**
     * Same test as hasBoundAnyThirdParty without email and mobile, so only facebookName,
     * googleName, huaWeiName, wechatName, qqName and twitterName count; an account bound only by
     * email or mobile returns false here.
     */
    public boolean hasBoundOtherThirdParty() {
        return !(
                TextUtils.isEmpty(facebookName) &&
                        TextUtils.isEmpty(googleName) &&
                        TextUtils.isEmpty(huaWeiName) &&
                        TextUtils.isEmpty(wechatName) &&
                        TextUtils.isEmpty(qqName) &&
                        TextUtils.isEmpty(twitterName)
        );
    }

    /**
     * Maps a decoded code to one field and reports whether that field is non-empty. Nine codes are
     * checked, and unlike getThirdPartyName this list includes the email field. A null argument
     * throws NullPointerException from equals.
     */
    public boolean hasBoundTo(String thirdParty) {
        if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getFacebookName());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getGoogleName());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getQqName());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getWechatName());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getHuaWeiName());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getGcname());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getEmail());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getInstagramName());
        } else if (thirdParty.equals(StringFog.decrypt(""))) {
            return !TextUtils.isEmpty(getTwitterName());
        }
        // A code that matches none of the branches counts as not bound.
        return false;
    }

    /**
     * 是否绑定了渠道
     */
    public boolean hasBoundToChannel() {
        // The widest of the binding checks: ten fields, adding name and gcname to those of
        // hasBoundAnyThirdParty, while instagramName is still left out.
        return !(
                TextUtils.isEmpty(facebookName) &&
                        TextUtils.isEmpty(email) &&
                        TextUtils.isEmpty(name) &&
                        TextUtils.isEmpty(mobile) &&
                        TextUtils.isEmpty(googleName) &&
                        TextUtils.isEmpty(gcname) &&
                        TextUtils.isEmpty(huaWeiName) &&
                        TextUtils.isEmpty(wechatName) &&
                        TextUtils.isEmpty(qqName) &&
                        TextUtils.isEmpty(twitterName)
        );
    }

    /**
     * Both email and name must be non-empty; either one empty gives false, which isShowRedHot
     * relies on.
     */
    public boolean hasEmailVerified() {
        return !(TextUtils.isEmpty(email) || TextUtils.isEmpty(name));
    }

    public boolean isBindflag() {
        return bindflag;
    }

    public boolean isCanAutoLogin() {
        return isCanAutoLogin;
    }

    public boolean isGuest() {
        // A null userType counts as a guest, so an account parsed from JSON without the usertype
        // key is a guest and never a normal user.
        return userType == null || userType.equals(TYPE_GUEST);
    }

    /**
     * 登陆凭证是否失效,凭证在30天后过期
     */
    public boolean isLocalSessionIdOverdue() {
        // lastLoginTime is subtracted from System.currentTimeMillis, so it must hold epoch
        // milliseconds; the integer division drops any partial second.
        long overSecond = (System.currentTimeMillis() - lastLoginTime) / 1000;
        // 2592000 seconds is 30 × 24 × 3600, that is thirty days. With lastLoginTime left at its
        // default 0 the difference is the whole current epoch time, so an account never given a
        // login time is always overdue; a lastLoginTime in the future gives a negative value and
        // false.
        return overSecond >= 2592000L;
    }

    public boolean isNormalUser() {
        // Checks for null first, so unlike isGuest a null type gives false.
        return userType != null && userType.equals(TYPE_NORMAL);
    }

    public boolean isPassportcreated() {
        return passportcreated;
    }

    public boolean isProjectExisted() {
        return projectExisted;
    }

    //集成了邮箱但未绑定或未认证，或集成了手机但未绑定时显示红点
    public boolean isShowRedHot() {

        // Each branch runs only for login types that LoginTypeMananger.INSTANCE reports as
        // integrated; with neither integrated the method returns false whatever the fields hold.
        if (LoginTypeMananger.INSTANCE.hasEmailIntegrated()) {
            if (TextUtils.isEmpty(name)) {
                return true;
            }
            // Reached only when name is set, so this fires when email is empty; for example, name
            // set and email null returns true.
            if (!hasEmailVerified()) {
                return true;
            }
        }

        // Checked only if the email branch did not return, so when both types are integrated a
        // missing email binding decides the result before mobile is looked at.
        if (LoginTypeMananger.INSTANCE.hasMobileIntegrated()) {
            if (TextUtils.isEmpty(mobile)) {
                return true;
            }

        }
        return false;
    }

    public boolean isValidflag() {
        return validflag;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBindflag(boolean bindflag) {
        this.bindflag = bindflag;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        isCanAutoLogin = canAutoLogin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEncryptMobile(String encryptMobile) {
        this.encryptMobile = encryptMobile;
    }

    public void setFacebookAvatar(String facebookAvatar) {
        this.facebookAvatar = facebookAvatar;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public void setGcAvatar(String gcAvatar) {
        this.gcAvatar = gcAvatar;
    }

    public void setGcname(String gcname) {
        this.gcname = gcname;
    }

    public void setGoogleAvatar(String googleAvatar) {
        this.googleAvatar = googleAvatar;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setGoogleName(String googleName) {
        this.googleName = googleName;
    }

    public void setHuaWeiAvatar(String huaWeiAvatar) {
        this.huaWeiAvatar = huaWeiAvatar;
    }

    public void setHuaWeiName(String huaWeiName) {
        this.huaWeiName = huaWeiName;
    }

    public void setHuaWeiPlayerId(String huaWeiPlayerId) {
        this.huaWeiPlayerId = huaWeiPlayerId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInheritcode(String inheritcode) {
        this.inheritcode = inheritcode;
    }
    public void setInherittoken(String inherittoken) {
        this.inherittoken = inherittoken;
    }

    public void setInstagramAvatar(String instagramAvatar) {
        this.instagramAvatar = instagramAvatar;
    }

    public void setInstagramId(String instagramId) {
        this.instagramId = instagramId;
    }

    public void setInstagramName(String instagramName) {
        this.instagramName = instagramName;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassportcreated(boolean passportcreated) {
        this.passportcreated = passportcreated;
    }

    public void setPassportid(String passportid) {
        this.passportid = passportid;
    }

    public void setProjectExisted(boolean projectExisted) {
        this.projectExisted = projectExisted;
    }

    public void setQqAvatar(String qqAvatar) {
        this.qqAvatar = qqAvatar;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSgdid(String sgdid) {
        this.sgdid = sgdid;
    }

    public void setTwitterAvatar(String twitterAvatar) {
        this.twitterAvatar = twitterAvatar;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setValidflag(boolean validflag) {
        this.validflag = validflag;
    }

    public void setWechatAvatar(String wechatAvatar) {
        this.wechatAvatar = wechatAvatar;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public void setWechatOpenId(String wechatOpenId) {
        this.wechatOpenId = wechatOpenId;
    }

    public void setWechatUnionId(String wechatUnionId) {
        this.wechatUnionId = wechatUnionId;
    }


    /**
     * Builds one line from decoded labels and the field values in a fixed order, with each string
     * value followed by a quote. It covers only some fields and leaves out, for example, every
     * avatar field, gcname, encryptMobile, sgdid and both inherit fields.
     */
    @Override
    public String toString() {
        return StringFog.decrypt("") + lastLoginTime
                + StringFog.decrypt("") + isCanAutoLogin +
                StringFog.decrypt("") + userType + '\'' +
                StringFog.decrypt("") + userId + '\'' +
                StringFog.decrypt("") + sessionId + '\'' +
                StringFog.decrypt("") + email + '\'' +
                StringFog.decrypt("") + name + '\'' +
                StringFog.decrypt("") + image + '\'' +
                StringFog.decrypt("") + areaCode + '\'' +
                StringFog.decrypt("") + regionCode + '\'' +
                StringFog.decrypt("") + mobile + '\'' +
                StringFog.decrypt("") + googleId + '\'' +
                StringFog.decrypt("") + googleName + '\'' +
                StringFog.decrypt("") + facebookId + '\'' +
                StringFog.decrypt("") + facebookName + '\'' +
                StringFog.decrypt("") + twitterName + '\'' +
                StringFog.decrypt("") + twitterId + '\'' +
                StringFog.decrypt("") + instagramId + '\'' +
                StringFog.decrypt("") + instagramName + '\'' +
                StringFog.decrypt("") + wechatName + '\'' +
                StringFog.decrypt("") + wechatOpenId + '\'' +
                StringFog.decrypt("") + wechatUnionId + '\'' +
                StringFog.decrypt("") + qqName + '\'' +
                StringFog.decrypt("") + qqOpenId + '\'' +
                StringFog.decrypt("") + huaWeiName + '\'' +
                StringFog.decrypt("") + huaWeiPlayerId + '\'' +
                StringFog.decrypt("") + passportid + '\'' +
                StringFog.decrypt("") + passportcreated +
                StringFog.decrypt("") + projectExisted +
                StringFog.decrypt("") + validflag +
                StringFog.decrypt("") + bindflag +
                "}";
    }

    /**
     * Object.clone copies every field value, so the copy shares the same String references;
     * because String is immutable, later setter calls on either object do not change the other.
     */
    @Override
    public AccountInfo clone() {
        try {
            Object object = super.clone();
            return (AccountInfo) object;
        } catch (Exception e) {
            IxriZaLogger.logError(e);

        }
        // Reached only when super.clone throws, which Object.clone does for classes that do not
        // implement Cloneable; the error is logged and the caller gets null.
        return null;
    }
}
