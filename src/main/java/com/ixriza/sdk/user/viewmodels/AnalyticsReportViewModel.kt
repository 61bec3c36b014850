/*
 * A stateless pass-through. Both methods forward their arguments to the UserEventReportManager
 * singleton, so all pages report through one instance, whichever ViewModel they hold.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.UserEventReportManager

/** Page views and clicks of the user center. */
class AnalyticsReportViewModel : ViewModel() {
    fun reportPageShow(show: Boolean, page: String) = UserEventReportManager.getInstance().reportPageShow(show, page)

    fun reportEvent(event: String, page: String) = UserEventReportManager.getInstance().reportEvent(event, page)
}
