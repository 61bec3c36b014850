/*
 * A process-wide singleton. Channels register their device-id source under a name and set the
 * partner name. Both can be read and written from any thread, because the map is concurrent and
 * partnerName is volatile.
 */
package com.ixriza.sdk.report.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The report channels' device ids, by channel name, and the name of the partner channel.
 */
public class ReportChannelDeviceInfoManager {
    private static final ReportChannelDeviceInfoManager INSTANCE = new ReportChannelDeviceInfoManager();

    public volatile String partnerName;
    public final Map<String, IReportChannelDeviceInfoInstance> deviceInfoInstances = new ConcurrentHashMap<>();

    public static ReportChannelDeviceInfoManager getInstance() {
        return INSTANCE;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void registerChannelDeviceInfoInstance(String name, IReportChannelDeviceInfoInstance instance) {
        // A second instance under the same name replaces the first. A null name or instance
        // throws, because ConcurrentHashMap takes no nulls.
        deviceInfoInstances.put(name, instance);
    }
}
