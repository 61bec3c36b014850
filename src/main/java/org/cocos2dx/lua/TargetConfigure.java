/*
 * Holds build-channel settings that init reads from the APP_CHANNEL manifest meta-data. init maps
 * each listed channel name to a channel, a beta flag and an app key in static fields, which the
 * getters return. These stay null, with beta false, when the meta-data is missing or the name is
 * not listed. getBase64EncodedPublicKey decrypts the stored key string through SimpleEncryptor.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TargetConfigure {
    public final static String TARGET_CONFIGURE = "TARGET_CONFIGURE";

    public static String s_channel; //渠道 GooglePlay amazon
    public static String s_appchannel; //详细的渠道号
    public static String s_appKey;
    public static boolean s_isBeta = false;

    public static Cocos2dxActivity instance = null;
    /**
     * Held only in encrypted form and read through getBase64EncodedPublicKey.
     */
    public static String s_encryPublicKey = "6/c32LYEVkGYrHYjw4HVyjzk9mPhaPi3WV9fwAyvIermijXQnXn39oOmQVvi0tPTkj/3vgE7PsKBVm/gJRb/kK5eflmMxgDBu+cX6UypDSyF7Vj1XBIg2RHeKkQy2ZBP3EQKVSGeoPUQqKD7K0R5hkSooIwnxW8Wc89tstIdJ55NDVEQilUZpfGkuL5ES8B6nrgxLuHO3ZKZBVIvXMbJIVB3YTtQ7lNv31pRVawGz2mp/F1+LfIRjmwFP4T1kWxCIfUu3Au9T7n0Q9kHJT8J+umaqHX2MWSE/OpPQjHvHBMAddkmrv+BaGRfHj6jG+FdZ+mtEOzPoO3JLxe9Uul+FK6sh75QuXND6cEhQZELUf7fE7jrZ0+tJWz4dhUOpNp+K23/ObpXcX7CTRqd+ZKrn34BVqYz/IIvA/CAGHY+7gtuVGDqs4guXaPA5Nd0GsPynUrlqZEx7Ai7B+N5NACScRFC3On4tyceebsuxhS6QJVsJkK4zpamvdvixQq3bnhSdI7j8zLwjfFaRHRtljPIsQ==";

    public static void init(Cocos2dxActivity ins) {
        TargetConfigure.instance = ins;

        // Without the meta-data, init returns after storing the activity and leaves every channel
        // field unset.
        String channelName = getMetaData(ins, "APP_CHANNEL");
        if (channelName == null) {
            return;
        }
        s_appchannel = channelName;

        // Names must match exactly, case included; the ones ending in test set s_isBeta. An
        // unlisted name still sets s_appchannel but leaves s_channel and s_appKey null.
        if (channelName.compareTo("fortrtest") == 0) {
            s_channel = "googleplay";
            s_isBeta = true;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("fortrpublish") == 0) {
            s_channel = "googleplay";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("forxiaomi") == 0) {
            s_channel = "xiaomi";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("foraptoide") == 0) {
            s_channel = "aptoide";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("foramazon") == 0) {
            s_channel = "amazon";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("forhuawei") == 0) {
            s_channel = "huawei";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("forhuaweitest") == 0) {
            s_channel = "huawei";
            s_isBeta = true;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("forsamsung") == 0) {
            s_channel = "samsung";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("forsamsungtest") == 0) {
            s_channel = "samsung";
            s_isBeta = true;
            s_appKey = "YOUR_APP_KEY";
        } else if (channelName.compareTo("forappota") == 0) {
            s_channel = "appota";
            s_isBeta = false;
            s_appKey = "YOUR_APP_KEY";
        }
    }

    public static String getPackageName() {
        return instance.getPackageName();
    }

    /**
     * Any failure returns null, including a missing metaData bundle, whose NullPointerException is
     * caught. Values that are not strings go through toString, so an integer 5 comes back as the
     * text 5.
     */
    public static String getMetaData(final Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static String getChannel() {
        return s_channel;
    }

    public static String getAppChannel() {
        return s_appchannel;
    }

    public static String getAppKey() {
        return s_appKey;
    }

    public static boolean isBeta() {
        return s_isBeta;
    }

    public static String getBase64EncodedPublicKey() {
        // Decrypts again on every call; the result is not cached.
        return SimpleEncryptor.decrypt(s_encryPublicKey);
    }
}
