/*
 * Exposes the Adjust device identifier through the report channel device info interface, using one
 * lazily created shared instance; getAdid asks the Adjust SDK for the value on every call.
 */
package com.ixriza.sdk.report.adjust;

import com.adjust.sdk.Adjust;
import com.ixriza.sdk.report.base.IReportChannelDeviceInfoInstance;

public class AdjustDeviceInfoInstance implements IReportChannelDeviceInfoInstance {
    //变量
    public static volatile AdjustDeviceInfoInstance instance;

    /**
     * Double-checked locking on the volatile field, so threads racing on the first call still end
     * up with a single instance.
     */
    public static AdjustDeviceInfoInstance getInstance() {
        if (instance == null) {
            synchronized (AdjustDeviceInfoInstance.class) {
                if (instance == null) {
                    instance = new AdjustDeviceInfoInstance();
                }
            }
        }
        return instance;
    }

    @Override
    public String getAdid() {
        return Adjust.getAdid();
    }
}
