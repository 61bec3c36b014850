/*
 * Kept by ReportChannelDeviceInfoManager under the channel's name.
 */
package com.ixriza.sdk.report.base;

/**
 * A report channel's device id.
 */
public interface IReportChannelDeviceInfoInstance {
    String getAdid();
}
