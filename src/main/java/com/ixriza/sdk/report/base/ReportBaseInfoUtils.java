/*
 * roleGenderRetentionEventName checks the first-online flags of EventStatus, not the DayNActive
 * ones, and uses retentionDays as given without a range check. For example, gender 2 and 7 days
 * with FemaleFirstOnline true give "FemaleDay7Active".
 */
package com.ixriza.sdk.report.base;

import com.ixriza.sdk.core.config.SDKConfig;

/**
 * Event names shared by the report channels.
 */
public class ReportBaseInfoUtils {

    /**
     * The retention event of a role of the given gender (1 male, 2 female), e.g. "MaleDay2Active",
     * or null when the gender is neither or its events are disabled.
     */
    public static String roleGenderRetentionEventName(int gender, int retentionDays, SDKConfig.EventStatus eventStatus) {
        String prefix;
        if (gender == 1 && eventStatus.MaleFirstOnline) {
            prefix = "Male";
        } else if (gender == 2 && eventStatus.FemaleFirstOnline) {
            prefix = "Female";
        } else {
            return null;
        }
        return prefix + "Day" + retentionDays + "Active";
    }
}
