package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

/** The search box of the country picker. */
class SearchInputView(context: Context, attrs: AttributeSet?) : BaseInputView(context, attrs)

/** A button of an icon and a label. */
class UCNormalIconButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)

/** The privacy terms check box of the sign-in pages. */
class PrivacyAgreementAcceptView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val checkBox = CheckBox(context).also { addView(it) }
    private var viewModel: PrivacyAgreementViewModel? = null

    init {
        checkBox.setOnCheckedChangeListener { _, checked -> viewModel?.accepted = checked }
    }

    fun setViewModel(viewModel: PrivacyAgreementViewModel) {
        this.viewModel = viewModel
        checkBox.isChecked = viewModel.accepted
    }

    fun isAcceptPrivacyTerms(): Boolean = checkBox.isChecked
}

/** Spaces of a grid of [spanCount] columns and [itemCount] items: between columns and between rows. */
class UCGridItemDecoration(
    private val horizontalSpace: Int, private val verticalSpace: Int, private val spanCount: Int, private val itemCount: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        if (position % spanCount != 0) outRect.left = horizontalSpace
        if (position / spanCount < (itemCount - 1) / spanCount) outRect.bottom = verticalSpace
    }
}
