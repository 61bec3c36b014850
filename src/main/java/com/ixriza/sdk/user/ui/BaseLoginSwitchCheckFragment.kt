/*
 * Abstract base for a login screen. During setup it inflates the email or phone stubs when
 * passport login is integrated, shows a horizontal list of integrated third-party login types, and
 * binds the privacy-terms view to an activity-scoped view model. A tap on a third-party item
 * passes a network check, a click report, the privacy-acceptance check and a fast-click throttle
 * before thirdPartyViewModel starts the login. The recycler's maximum width is stored in a
 * companion field by RecyclerViewMaxWidthListener, so every instance shares it, and later
 * initThirdParties calls apply it.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.CommonHorizontalDriverView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView
import com.ixriza.sdk.user.ui.adapter.LoginTypeAdapter
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

abstract class BaseLoginSwitchCheckFragment : BaseLoginSwitchFragment() {

    /**
     * Read once when the fragment is constructed; setup only builds the third-party list when this
     * is non-empty.
     */
    var integratedLoginTypes: List<LoginTypeInfo> =
        LoginTypeMananger.integratedThirdParties

    val hasPassportIntegrated: Boolean = LoginTypeMananger.hasPassportIntegrated()

    val vsEmail: ViewStub? by lazy {
        mRootView?.findViewById(R.id.vsEmail)
    }
    val vsPhone: ViewStub? by lazy {
        mRootView?.findViewById(R.id.vsPhone)
    }

    /**
     * False when the fragment has no arguments or the key is absent.
     */
    val canChange: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }
    val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    val itemClickListener: ItemClickListener<LoginTypeInfo> =
        object : ItemClickListener<LoginTypeInfo> {
            override fun onItemClicked(position: Int, info: LoginTypeInfo) {
                if (!isNetworkConnected()) {
                    return
                }
                thirdPartyViewModel.reportThirdPartyClick(info.getPlatform(), getPageNameForPV())
                // Null when the view or the privacy view is missing, and then login goes ahead;
                // only an explicit false stops it.
                val result =
                    view?.findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms)
                        ?.isAcceptPrivacyTerms()
                if (result == false) {
                    return
                }
                loginWithThird(info.getPlatform())
            }
        }

    /**
     * Called by setup only when passport login is integrated, so an implementation can inflate
     * vsEmail or vsPhone.
     */
    abstract fun inflateStub()
    private val recyclerViewMaxWidthListener = RecyclerViewMaxWidthListener()

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_base
    }


    val privacyAgreementViewModel: PrivacyAgreementViewModel by viewModels({ requireActivity() })

    /**
     * Final, so subclasses customise through inflateStub and initThirdParties instead. The margin
     * step at the end reads the visibility set earlier in this method, so it must stay after that
     * step.
     */
    final override fun setup() {
        super.setup()
        if (hasPassportIntegrated) {
            inflateStub()
        }

        if (integratedLoginTypes.isNotEmpty()) {
            initThirdParties()
        }


        view?.findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms)?.let {
            it.visibility =
                if (privacyAgreementViewModel.shouldShowPrivacyTerms()) View.VISIBLE else View.GONE
        }
        view?.findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms)?.setViewModel(
            privacyAgreementViewModel
        )

        // Without passport login, the visible privacy terms get an extra bottom margin
        if (!hasPassportIntegrated) {
            view?.findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms)?.let {
                if (it.visibility == View.VISIBLE) {
                    (view?.findViewById<PrivacyAgreementAcceptView>(R.id.loginPrivacyTerms)?.layoutParams as? LinearLayout.LayoutParams)?.let {
                        it.bottomMargin =
                            resources.getDimension(R.dimen.ucprivacy_terms_entry_bottom_margin)
                                .toInt()
                    }
                }
            }

        }
    }

    /**
     * touchView is ignored; the keyboard is only closed when it is currently shown.
     */
    override fun tapOutsideEditTextHideKeyBoard(touchView: View) {
        if (mRootView == null) return
        if (keyboardVisible) {
            closeInput()
        }
    }

    fun loginWithThird(platform: String) {
        // One fixed throttle key serves all platforms, so quick taps on two different items count
        // as a single click.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        thirdPartyViewModel.loginWithThirdParty(requireActivity(), platform, getPageNameForPV())
    }


    open fun initThirdParties() {
        view?.findViewById<CommonHorizontalDriverView>(R.id.llThirdLabel)?.visibility = View.VISIBLE
        view?.findViewById<CommonHorizontalDriverView>(R.id.llThirdLabel)
            ?.setText(getString(R.string.sdk_uc_other_channel_info))
        view?.findViewById<ThirdPartyRecyclerView>(R.id.rvThirdRecycler)?.visibility = View.VISIBLE
        view?.findViewById<ThirdPartyRecyclerView>(R.id.rvThirdRecycler)
            ?.isNestedScrollingEnabled = false
        if (isLandscape()) {
            view?.findViewById<CommonHorizontalDriverView>(R.id.llThirdLabel)
                ?.setShowDiverLine(false)
        }
        view?.findViewById<ThirdPartyRecyclerView>(R.id.rvThirdRecycler)?.run {
            // Null until the listener has reported a size, so the first setup keeps the layout's
            // width and later setups reuse the stored value.
            recyclerViewMaxWidth?.let {
                val param = layoutParams as? ViewGroup.MarginLayoutParams
                param?.width = it
            }
            layoutManager = LinearLayoutManager(
                this@BaseLoginSwitchCheckFragment.context,
                RecyclerView.HORIZONTAL,
                isRtl()
            )
            // At most five login types are laid out across the maximum width.
            setMaxShowCount(5)
            setAdjustMaxOrientationSizeListener(recyclerViewMaxWidthListener)
            adapter = LoginTypeAdapter(
                requireContext(),
                accountViewModel.getAccountInfo(),
                integratedLoginTypes,
                hasPassportIntegrated,
                1,
                false,
                itemClickListener
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared by all instances and never cleared here, so a width measured on one screen
         * carries over to the next.
         */
        var recyclerViewMaxWidth: Int? = null
    }

}
