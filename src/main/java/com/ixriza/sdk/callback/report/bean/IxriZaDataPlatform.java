/*
 * IReportInstance.getPlatformName answers with one of these; ADJUST is the only value.
 */
package com.ixriza.sdk.callback.report.bean;

/**
 * The data platforms the SDK reports to.
 */
public enum IxriZaDataPlatform {
    ADJUST
}
