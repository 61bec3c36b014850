/*
 * Stores each reported maximum recycler width in BaseLoginSwitchCheckFragment's shared companion
 * field.
 */
package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView

class RecyclerViewMaxWidthListener : ThirdPartyRecyclerView.OnAdjustMaxOrientationSizeListener {
    override fun onMaxOrientationSize(size: Int) {
        BaseLoginSwitchCheckFragment.recyclerViewMaxWidth = size
    }
}
