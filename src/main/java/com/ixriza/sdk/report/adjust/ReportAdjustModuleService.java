/*
 * Module entry point reached through an ARouter route; init does nothing, and all setup happens in
 * initModule. It validates the adjust parts of SDKConfig and registers the Adjust install referrer
 * receiver. It then initializes the AdjustReportInstance singleton, registers it with
 * ReportManager, and registers AdjustDeviceInfoInstance under the partner name "adjust".
 */
package com.ixriza.sdk.report.adjust;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.report.base.ReportChannelDeviceInfoManager;
import com.ixriza.sdk.report.base.ReportManager;
import com.ixriza.sdk.report.base.SdkInstallReferralReceiverManager;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/omt_sdk_report_adjust/init")
public class ReportAdjustModuleService implements IModuleService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, final SDKConfig config) {
        // Set before validation, so the partner name is recorded even when the config check below
        // throws.
        ReportChannelDeviceInfoManager.getInstance().setPartnerName("adjust");

        SDKConfig.AdjustReportConfig adjustReportConfig = config.adjustReport;
        SDKConfig.AdjustConfig adjustConfig = config.adjust;
        // Any missing node, or an empty app token, is logged as a fatal error and then rejected
        // with IllegalArgumentException.
        if (adjustReportConfig == null
                || adjustConfig == null
                || adjustReportConfig.eventToken == null
                || adjustReportConfig.eventStatus == null
                || TextUtils.isEmpty(adjustConfig.appToken)) {
            // A failure while logging is caught on its own, so the IllegalArgumentException below
            // is still thrown.
            try {
                // Capacity 4 with load factor 1 holds the two entries without resizing.
                Map<String, Object> params = new HashMap<>(4, 1f);
                params.put("where", "ReportAdjustModuleService|initModule");
                params.put("what", "配置文件内容异常，adjustReport节点异常");
                IxriZaLogger.logFatal(null, params, "AdjustConfigError", "adjust配置错误");
            } catch (Throwable t) {
                LogUtil.e(Log.getStackTraceString(t));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的adjustReport内容是否正确！");
        }

        SdkInstallReferralReceiverManager.getInstance().registerBroadcastReceiver(new AdjustReferrerReceiver());

        AdjustReportInstance adjustReportInstance = AdjustReportInstance.getInstance();
        // Initialization comes before registration, so ReportManager only receives an instance
        // whose configs are set and would pass checkConfig.
        adjustReportInstance.initialize(activity, adjustReportConfig, adjustConfig);
        ReportManager.getInstance().registerReportInstance(adjustReportInstance);
        AdjustDeviceInfoInstance adjustDeviceInfoInstance = AdjustDeviceInfoInstance.getInstance();
        ReportChannelDeviceInfoManager.getInstance().registerChannelDeviceInfoInstance("adjust", adjustDeviceInfoInstance);
    }
}
