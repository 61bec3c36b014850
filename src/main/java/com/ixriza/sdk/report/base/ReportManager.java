/*
 * A process-wide singleton that hands each report to every registered channel in registration
 * order. The copy-on-write list lets a channel register while another thread is iterating; that
 * iteration sees the list as it was when it began.
 */
package com.ixriza.sdk.report.base;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered report channels and hands each of them the reports it is given.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public final List<IReportInstance> reportInstances = new CopyOnWriteArrayList<>();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void registerReportInstance(IReportInstance instance) {
        // contains uses equals, so a channel equal to one already registered is kept only once.
        if (!reportInstances.contains(instance)) {
            reportInstances.add(instance);
        }
    }

    public void reportChannel(Map<String, Object> customData) {
        for (IReportInstance instance : reportInstances) {
            instance.reportChannel(customData);
        }
    }
}
