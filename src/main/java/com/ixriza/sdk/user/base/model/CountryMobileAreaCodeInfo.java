/*
 * Holds one country's mobile dialing entry, filled by Gson from JSON keys such as "regioncode" and
 * "areacode". It has plain getters and setters and a labelled toString.
 */
package com.ixriza.sdk.user.base.model;

import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.user.base.StringFog;

public class CountryMobileAreaCodeInfo {

    /**
     * Gson matches the SerializedName keys in the JSON, not the field names. A field can be
     * renamed freely, but changing a key stops that value from being read.
     */
    @SerializedName("name")
    public String countryName;

    @SerializedName("icon")
    public String icon;

    @SerializedName("regioncode")
    public String regionCode;

    @SerializedName("areacode")
    public String areaCode;

    /**
     * Kept as a raw string; nothing in this class compiles or checks the pattern.
     */
    @SerializedName("regex")
    public String regex;

    /**
     * Parsed as an int, so a payload without "hotflag" leaves it at 0.
     */
    @SerializedName("hotflag")
    public int hotFlag;

    @SerializedName("action")
    public String action;

    public String getAction() {
        return action;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getHotFlag() {
        return hotFlag;
    }

    public String getIcon() {
        return icon;
    }

    public String getRegex() {
        return regex;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setHotFlag(int hotFlag) {
        this.hotFlag = hotFlag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    @Override
    public String toString() {
        // Each field follows a label from StringFog.decrypt. String fields are closed with a
        // quote, hotFlag is printed bare, and the final quote and brace end the text. A null field
        // prints as "null".
        return StringFog.decrypt("") + countryName + "'" +
                StringFog.decrypt("") + icon + "'" +
                StringFog.decrypt("") + regionCode + "'" +
                StringFog.decrypt("") + areaCode + "'" +
                StringFog.decrypt("") + regex + "'" +
                StringFog.decrypt("") + hotFlag +
                StringFog.decrypt("") + action + "'}";
    }
}
