/*
 * Gives each cell a left gap unless it starts a row, and a bottom gap unless it is in the last
 * row, so the grid's outer edges get no space.
 */
package com.ixriza.sdk.user.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces of a grid of [spanCount] columns and [itemCount] items: between columns and between rows. */
class UCGridItemDecoration(
    private val horizontalSpace: Int, private val verticalSpace: Int, private val spanCount: Int, private val itemCount: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        if (position % spanCount != 0) outRect.left = horizontalSpace
        // Example: 3 columns and 7 items put the last row at 6 / 3 = 2; item 4 gets both gaps,
        // item 6 neither.
        if (position / spanCount < (itemCount - 1) / spanCount) outRect.bottom = verticalSpace
    }
}
