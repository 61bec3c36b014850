/*
 * Mirrors a check box into PrivacyAgreementViewModel.accepted both ways: setViewModel copies the
 * stored choice into the box, and each later change writes back.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

/** The privacy terms check box of the sign-in pages. */
class PrivacyAgreementAcceptView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val checkBox = CheckBox(context).also { it.setText(R.string.uc_privacy_terms_accept); addView(it) }
    private var viewModel: PrivacyAgreementViewModel? = null

    init {
        // Changes made before setViewModel stay only in the box, since viewModel is still null
        // then.
        checkBox.setOnCheckedChangeListener { _, checked -> viewModel?.accepted = checked }
    }

    fun setViewModel(viewModel: PrivacyAgreementViewModel) {
        this.viewModel = viewModel
        checkBox.isChecked = viewModel.accepted
    }

    fun isAcceptPrivacyTerms(): Boolean = checkBox.isChecked
}
