/*
 * Static helpers that query and switch network state on Android. Several read the active
 * NetworkInfo through getActiveNetworkInfo2, which returns null on any failure. getNetworkType
 * maps that info's type and subtype onto the NetworkType values used by the connectivity receiver.
 * Other helpers read or change Wi-Fi and mobile data; mobile data is handled through reflection on
 * TelephonyManager. getErrorDetail builds a short detail string from HTTP failures. Most helpers
 * catch and print exceptions and then return false, null or an empty value instead of throwing.
 */
package com.ixriza.ctk.network;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import com.ixriza.ctk.http.HttpStatusException;

import java.lang.reflect.Method;

import retrofit2.HttpException;

/**
 * 作用：网络工具
 */

public class NetworkUtils {

    /**
     * Returns null when the service lookup or the call throws. Callers here treat null the same as
     * having no network.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @RequiresPermission("android.permission.CHANGE_WIFI_STATE")
    public static void setWifiEnabled(Context context, boolean enable) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (enable) {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            } else {
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at NETWORK_NO and keeps it when there is no active network or the network is not
     * available. Wi-Fi and mobile are classified further. Any other transport, such as Ethernet,
     * becomes NETWORK_UNKNOWN.
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkType networkType = NetworkType.NETWORK_NO;
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == TYPE_WIFI) {
                networkType = NetworkType.NETWORK_WIFI;
            } else if (networkInfo.getType() == TYPE_MOBILE) {
                // Mobile subtypes are grouped by generation: GPRS gives NETWORK_2G, HSPA gives
                // NETWORK_3G, LTE gives NETWORK_4G and NR gives NETWORK_5G.
                switch (networkInfo.getSubtype()) {
                    case NETWORK_TYPE_GPRS:
                    case NETWORK_TYPE_EDGE:
                    case NETWORK_TYPE_CDMA:
                    case NETWORK_TYPE_1xRTT:
                    case NETWORK_TYPE_IDEN:
                    case NETWORK_TYPE_GSM:
                        networkType = NetworkType.NETWORK_2G;
                        break;
                    case NETWORK_TYPE_UMTS:
                    case NETWORK_TYPE_HSDPA:
                    case NETWORK_TYPE_HSUPA:
                    case NETWORK_TYPE_HSPA:
                    case NETWORK_TYPE_EVDO_0:
                    case NETWORK_TYPE_EVDO_A:
                    case NETWORK_TYPE_EVDO_B:
                    case NETWORK_TYPE_HSPAP:
                    case NETWORK_TYPE_EHRPD:
                    case NETWORK_TYPE_TD_SCDMA:
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case NETWORK_TYPE_LTE:
                    case NETWORK_TYPE_IWLAN:
                    case 19: // LTE_CA，系统隐藏常量
                        networkType = NetworkType.NETWORK_4G;
                        break;
                    case NETWORK_TYPE_NR:
                        networkType = NetworkType.NETWORK_5G;
                        break;
                    // Unlisted subtypes fall back to the subtype name, compared
                    // case-insensitively. A name such as "wcdma" still yields NETWORK_3G, and any
                    // other name gives NETWORK_UNKNOWN.
                    default:
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") ||
                                subtypeName.equalsIgnoreCase("WCDMA") ||
                                subtypeName.equalsIgnoreCase("CDMA2000")) {
                            networkType = NetworkType.NETWORK_3G;
                        } else {
                            networkType = NetworkType.NETWORK_UNKNOWN;
                        }
                        break;
                }
            } else {
                networkType = NetworkType.NETWORK_UNKNOWN;
            }
        }
        return networkType;
    }

    /**
     * Checks only the subtype, not the transport type, and returns false when there is no
     * available active network. IWLAN and subtype 19 give false here, even though getNetworkType
     * counts them as NETWORK_4G.
     */
    public static boolean isLte(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        if (networkInfo != null && networkInfo.isAvailable()) {
            return networkInfo.getSubtype() == NETWORK_TYPE_LTE;
        }
        return false;
    }

    /**
     * Uses isConnected, unlike the isAvailable check in getNetworkType, so the two can disagree
     * about the same network.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    //获取移动数据开关状态
    public static boolean isMobileDataEnabled(Context context) {
        boolean isEnable = false;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up getDataEnabled by reflection on the runtime TelephonyManager class. If the
            // lookup or the call fails, the result stays false, which matches the result when data
            // really is off.
            Method getDataEnabled = telManager.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabled) {
                isEnable = (boolean) getDataEnabled.invoke(telManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isEnable = false;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network's type is checked, so Wi-Fi that is switched on but not the
            // active network gives false. isWifiOn instead reports whether the radio itself is
            // enabled.
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                isEnable = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEnable;
    }

    public static boolean isWifiOn(Context context) {
        boolean enabled = false;
        try{
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Reports the radio switch regardless of whether any network is joined. It returns
            // false when the manager call throws.
            enabled = wifiManager.isWifiEnabled();
        }catch (Exception e){
            e.printStackTrace();
        }
        return enabled;
    }

    //用于：通过反射打开或关闭移动数据。
    public static void setMobileDataEnabled(Context context, boolean isEnable) {
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reflective call to a setter that takes one primitive boolean. Any failure, whether a
            // missing method or a rejected call, is caught and printed, and the caller gets no
            // signal of it.
            Method setDataEnabled = telManager.getClass().getDeclaredMethod("setDataEnabled", Boolean.TYPE);
            if (null != setDataEnabled) {
                setDataEnabled.invoke(telManager, isEnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static String getOperatorName(Context context) {
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null both when the manager is missing and when the call throws. An empty
            // name is passed through as is.
            return null != telephonyManager ? telephonyManager.getNetworkOperatorName() : null;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取网络错误详情
     */
    public static String getErrorDetail(Throwable throwable){
        String detail = "";
        if(throwable == null){
            return detail;
        }
        //region 错误详情
        try {
            if (throwable instanceof HttpStatusException) {
                Throwable cause = throwable.getCause();
                if (cause instanceof HttpException) {
                    detail = " " + ((HttpException) cause).response().toString();
                }
            } else if (throwable instanceof HttpException) {
                detail = " " + ((HttpException) throwable).response().toString();
            }
        } catch (Exception ignored) {
        }
        //endregion
        return detail;
    }
}
