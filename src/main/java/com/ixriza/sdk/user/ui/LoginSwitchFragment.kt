/*
 * Builds the account-switch login screen, which shows either an email or mobile login child
 * fragment inside flContainer or, when no passport login is integrated, a list of third-party
 * login buttons with privacy terms. In the passport case, observeViewModels opens the first child,
 * and later page-change LiveData from the email and mobile view models makes switchPage swap the
 * children. Each swap carries over the input typed in the page being left. currentPage follows the
 * child's page number and decides both the back icon's visibility and what a back tap does.
 * Keyboard visibility changes and scroll requests from the children are routed to the active child
 * or to the stub scroll view.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getDefaultImportantForAutofill
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.setImportantForAutofillNo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyLoginAdapter
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

class LoginSwitchFragment : BaseUCFragment() {
    /**
     * Uses the int argument when the key is present; otherwise it is 1 if email login is
     * integrated and 2 if not, and those are the email and mobile page numbers switchPage accepts.
     */
    private val initialPage: Int by lazy {
        if (arguments != null && requireArguments()
                .containsKey(StringFog.decrypt(""))
        ) {
            requireArguments().getInt(StringFog.decrypt(""), 1)
        } else {
            if (LoginTypeMananger.hasEmailIntegrated()) 1 else 2
        }
    }
    /**
     * Each lazy argument value is read on first access and falls back to an empty string, or to
     * false for needVerify, when arguments or the key are missing.
     */
    private val inputEmail: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val inputMobile: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val regionCode: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val selectedUserId: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }
    private val fragmentSource: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val autofillPassword: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    /**
     * Passed to every child through switchPage; true only when email login is integrated.
     */
    private val canChange: Boolean by lazy { LoginTypeMananger.hasEmailIntegrated() }

    private var emailFragment: Fragment? = null
    private var mobileFragment: Fragment? = null

    /**
     * Read once when the fragment object is constructed, so later changes in LoginTypeMananger are
     * not picked up by this instance.
     */
    var integratedLoginTypes: List<LoginTypeInfo> =
        LoginTypeMananger.getIntegratedThirdParties()
    /**
     * Fixed for the lifetime of this instance and decides in setup whether the child container or
     * the third-party list is shown.
     */
    val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    /**
     * A visible back icon gets the base back handling. Otherwise, in landscape and for any
     * fragmentSource other than the compared value, the parent UserCenterFragment is finished; in
     * every other case the press is only logged and consumed.
     */
    override fun handleBackPressed() {
        val ivBack = view?.findViewById<ImageView>(R.id.ivBack)
        if (ivBack != null && ivBack.visibility == View.VISIBLE) {
            super.handleBackPressed()
        } else {
            if (isLandscape() && StringFog.decrypt("") != fragmentSource) {
                val fragment = parentFragment as? UserCenterFragment
                fragment?.finish()
                return
            }
            LogUtil.d(StringFog.decrypt(""))
        }
    }

    /**
     * 保存宿主原有的自动填充设置，并禁用宿主的自动填充
     */
    override fun disableActivityImportantForAutofill() {
        // Stores the activity's current autofill setting first, then excludes the activity and all
        // its descendants from autofill.
        setActivityImportantForAutofill(activity?.let { getDefaultImportantForAutofill(it) })
        activity?.let {
            setImportantForAutofillNo(it, View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
    }

    /**
     * Holds the tag of the child last shown by switchPage; keyboard and back handling compare it
     * to pick the email or mobile branch.
     */
    private var activeFragmentTag = StringFog.decrypt("")
    private val privacyAgreementViewModel by viewModels<PrivacyAgreementViewModel>({ requireActivity() })
    /**
     * Values captured from the outgoing child in switchPage and handed to the next child; they
     * stay null until the first swap.
     */
    private var savedEmail: String? = null
    private var savedMobile: String? = null
    private var savedRegionCode: String? = null
    /**
     * Does nothing while mRootView is null. When the keyboard opens, the active child recomputes
     * its scroll offset; when it closes, navigation is hidden and edit text focus is cleared. The
     * back view is refreshed in both cases.
     */
    override fun keyboardVisibleChanged(visible: Boolean) {
        mRootView?.let {
            if (visible) {
                when (activeFragmentTag) {
                    StringFog.decrypt("") -> {
                        (mobileFragment as? LoginSwitchMobileFragment)?.delayComputeScrollY()
                    }

                    StringFog.decrypt("") -> {
                        (emailFragment as? LoginSwitchEmailFragment)?.delayComputeScrollY()
                    }
                }

            } else {
                hideNavigation()
                clearEditTextFocus()
            }
            handleBackView()
        }
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_fragment
    }

    /**
     * -1 means no page yet; 3 and 6 are the pages where back closes the whole screen instead of
     * returning to a previous child page.
     */
    private var currentPage = -1

    /**
     * Forwards the animation end only to the child matching a root page: email for 3, mobile for
     * 6.
     */
    override fun onAnimationEnd(animation: Animation?) {
        when (currentPage) {
            3 -> {
                (emailFragment as? BaseFragment)?.onAnimationEnd(animation)
            }

            6 -> {
                (mobileFragment as? BaseFragment)?.onAnimationEnd(animation)
            }
        }

    }

    /**
     * In landscape, only the compared fragmentSource gets a vertical transit animation, and any
     * other source gets null so this method supplies no Animation. Portrait uses the base
     * behaviour.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (isLandscape()) {
            if (StringFog.decrypt("") == fragmentSource) {
                FragmentAnimationUtil.createVerticalTransitAnimation(
                    requireActivity(),
                    tag,
                    transit,
                    enter,
                    nextAnim
                )
            } else null
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }

    }

    /**
     * The hidden-page report mirrors the shown-page report that setup sends only in the
     * non-passport branch.
     */
    override fun onDestroyView() {
        if (!hasPassportIntegrated) {
            getReportViewModel().reportPageShow(false, StringFog.decrypt(""))
        }
        super.onDestroyView()
    }

    /**
     *
     * 恢复引用宿主，恢复之前的默认值
     */
    override fun resetActivityImportantForAutofill() {
        // Reapplies activityImportantForAutofill to the host activity.
        activity?.let { setImportantForAutofillNo(it, activityImportantForAutofill) }
    }

    /**
     * 横竖屏切换时，当前页面的Dimension
     */
    override fun resetDimension() {
        // Only the landscape layout for this fragmentSource gets side padding; the other cases
        // keep the layout's own padding.
        if (isLandscape() && TextUtils.equals(
                fragmentSource,
                StringFog.decrypt("")
            )
        ) {
            val startEnd =
                resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            view?.findViewById<LinearLayout>(R.id.llSwitchAccountArea)
                ?.setPadding(startEnd, 0, startEnd, 0)
        }
    }

    override fun setup() {
        // Stays -1 only when there are no arguments; a Bundle without the key gives 0 from getInt.
        currentPage = arguments?.getInt(StringFog.decrypt("")) ?: -1
        hideTitle()
        if (StringFog.decrypt("") == fragmentSource) {
            (requireView().findViewById<TextView>(R.id.tvContentTitle)).text =
                getString(R.string.sdk_uc_account_login_title)
            // The keyboard monitor is injected only for this source, which feeds
            // keyboardVisibleChanged.
            KeyboardMonitor.injectMonitor(requireActivity())
        } else {
            (requireView().findViewById<TextView>(R.id.tvContentTitle)).text =
                getString(R.string.sdk_switch_account_for_email_title)
        }
        view?.findViewById<ImageView>(R.id.ivBack)?.let {
            it.setOnClickListener {
                // On a root page, the shared scroll view reference is cleared and any pending
                // autofill-save dialog is cancelled before the screen is finished.
                if (currentPage == -1 || currentPage == 3 || currentPage == 6) {
                    getScrollerViewHelper().scrollView = null
                    cancelSaveAutofillDialog()
                    finish()
                    return@setOnClickListener
                }

                // Below a root page, posting the page change returns the active child to its root
                // page. Because LiveData setValue notifies active observers immediately, the
                // observer at the end of setup also runs.
                if (StringFog.decrypt("") == activeFragmentTag) {
                    (getEmailViewModel()).getLoginSwitchEmailPageChangeLiveData().value =
                        LoginSwitchPageChangeOptions(3)
                    currentPage = 3
                    // go to email
                    val emailF = emailFragment as? LoginSwitchEmailFragment
                    val editText = emailF?.emailInputView?.editText
                    // The keyboard is closed only if the child's input field does not hold focus,
                    // so typing that is in progress is not interrupted.
                    if (editText?.isFocused != true) {
                        closeInput()
                    }
                } else {
                    (getMobileViewModel()).getLoginSwitchMobilePageChangeLiveData().value =
                        LoginSwitchPageChangeOptions(6)
                    currentPage = 6
                    // go to mobile
                    val mobileF = mobileFragment as? LoginSwitchMobileFragment
                    val editText = mobileF?.mobileInputView?.editText
                    if (editText?.isFocused != true) {
                        closeInput()
                    }
                }
                updateBackVisibility()
            }
        }

        // The passport path shows the child container and opens the first child page. The other
        // path hides the container and shows the third-party list instead.
        if (hasPassportIntegrated) {
            view?.findViewById<FrameLayout>(R.id.flContainer)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.GONE
            observeViewModels()
        } else {
            view?.findViewById<FrameLayout>(R.id.flContainer)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.VISIBLE
            (view?.findViewById<NestedScrollView>(R.id.svSwitch)?.getLayoutParams() as? LinearLayout.LayoutParams)?.let {
                // Zero weight with wrap_content lets the scroll view shrink to its content instead
                // of filling the remaining height.
                it.weight = 0.0f
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            initThirdParties()
            view?.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)?.visibility =
                if (privacyAgreementViewModel.isPrivacyTermsVisible()) View.VISIBLE else View.GONE
            view?.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)
                ?.setViewModel(privacyAgreementViewModel)
            if (!hasPassportIntegrated) {
                // The bottom margin is applied only while the privacy terms view is visible.
                if (view?.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)?.visibility == View.VISIBLE) {
                    val bottomMargin =
                        resources.getDimension(R.dimen.ucprivacy_terms_entry_bottom_margin).toInt()
                    (view?.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms)
                        ?.getLayoutParams() as? LinearLayout.LayoutParams)?.let {
                        it.bottomMargin = bottomMargin
                    }
                }
            }
            getReportViewModel().reportPageShow(true, StringFog.decrypt(""))
        }

        updateBackVisibility()

        // 子页面切换时同步当前页面
        (getEmailViewModel()).getLoginSwitchEmailPageChangeLiveData()
            .observe(viewLifecycleOwner, Observer {
                currentPage = it.page
                updateBackVisibility()
            })
        (getMobileViewModel()).getLoginSwitchMobilePageChangeLiveData()
            .observe(viewLifecycleOwner, Observer {
                currentPage = it.page
                updateBackVisibility()
            })
    }

    /**
     * Must run from setup after the view exists, since every observer is bound to
     * viewLifecycleOwner.
     */
    private fun observeViewModels() {
        getEmailViewModel().getLoginSwitchPageChangeLiveData().observe(
            viewLifecycleOwner,
            {
                // A page request from the email side carries the mobile number and region code
                // saved when the mobile child was left, and the mobile side carries the saved
                // email.
                switchPage(
                    it,
                    Bundle().apply {
                        putString(StringFog.decrypt(""), savedMobile)
                        putString(StringFog.decrypt(""), savedRegionCode)
                    }
                )
            }
        )
        getMobileViewModel().getLoginSwitchPageChangeLiveData().observe(
            viewLifecycleOwner,
            {
                switchPage(
                    it,
                    Bundle().apply {
                        putString(StringFog.decrypt(""), savedEmail)
                    }
                )
            }
        )
        getEmailViewModel().getScrollerViewLiveData().observe(
            viewLifecycleOwner,
            { scrollStubView(it) }
        )
        getMobileViewModel().getScrollerViewLiveData().observe(
            viewLifecycleOwner,
            { scrollStubView(it) }
        )
        val bundle = Bundle()

        // Maps the initial page to its root page only when no page came from arguments; for
        // example, initialPage 1 with currentPage -1 gives 3.
        if (initialPage == 1) {
            if (currentPage == -1) {
                currentPage = 3
            }
        } else if (initialPage == 2) {
            if (currentPage == -1) {
                currentPage = 6
            }
        }
        bundle.putString(StringFog.decrypt(""), inputEmail)
        bundle.putString(StringFog.decrypt(""), inputMobile)
        bundle.putString(StringFog.decrypt(""), regionCode)
        bundle.putString(StringFog.decrypt(""), selectedUserId)
        bundle.putString(StringFog.decrypt(""), autofillPassword)
        bundle.putBoolean(StringFog.decrypt(""), needVerify)
        bundle.putInt(StringFog.decrypt(""), currentPage)
        // The first child receives every value from the fragment's arguments plus the resolved
        // currentPage.
        switchPage(LoginSwitchPageChangeOptions(initialPage), bundle)
    }

    private fun updateBackVisibility() {
        // The back icon is hidden only on a root page (-1, 3 or 6), and only when either the
        // compared fragmentSource or landscape applies; otherwise it is shown.
        if ((StringFog.decrypt("") == fragmentSource || isLandscape())
            && (currentPage == -1 || currentPage == 3 || currentPage == 6)
        ) {
            hideBack()
        } else {
            showBack()
        }
    }

    private fun initThirdParties() {
        view?.findViewById<RecyclerView>(R.id.rvThirdNoEmail)?.let { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The spacing decoration is added only once, so running setup again does not stack the
            // vertical gaps. The adapter, however, is rebuilt every time.
            if (recyclerView.itemDecorationCount == 0) {
                val verticalSpace =
                    resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt()
                recyclerView.addItemDecoration(
                    UCGridItemDecoration(
                        0,
                        verticalSpace,
                        1,
                        integratedLoginTypes.size
                    )
                )
            }
            val accountInfo = getAccountViewModel().getAccountInfo()
            recyclerView.adapter = ThirdPartyLoginAdapter(
                requireContext(),
                accountInfo,
                integratedLoginTypes,
                hasPassportIntegrated,
                1,
                false,
                itemClickListener
            )
        }
    }

    val itemClickListener: ItemClickListener<LoginTypeInfo> =
        object : ItemClickListener<LoginTypeInfo> {
            override fun onItemClicked(position: Int, data: LoginTypeInfo) {
                // Without a network the click is dropped before anything is reported. The click is
                // reported before the privacy and throttle checks, so clicks those checks reject
                // are still counted.
                if (!isNetworkConnected()) {
                    return
                } else {
                    getThirdPartyViewModel().reportThirdPartyClick(data.platform, StringFog.decrypt(""))
                    if (view?.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms) != null
                        && !view!!.findViewById<PrivacyAgreementAcceptView>(R.id.thirdLoginPrivacyTerms).isAcceptPrivacyTerms()
                    ) {
                        return
                    }
                    // Rapid repeated taps within the throttle window are ignored, so only one
                    // login call starts.
                    if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                        return
                    }
                }
                (getThirdPartyViewModel()).login(requireActivity(), data.platform)
            }
        }

    // region 切换子页面
    private fun switchPage(pageOptions: LoginSwitchPageChangeOptions, bundle: Bundle? = null) {
        // The keyboard is closed before every child swap. Every swap also tells the child whether
        // switching is allowed and whether it runs for the compared fragmentSource.
        closeInput()
        val page = pageOptions.page
        bundle?.putBoolean(StringFog.decrypt(""), canChange)
        bundle?.putBoolean(StringFog.decrypt(""), StringFog.decrypt("") == fragmentSource)
        when (page) {
            // Pages 1, 4 and 5 show the email child. The mobile input is read from the old
            // mobileFragment reference after the replacement call and before that reference is
            // cleared, so the next switch can pass it back.
            1, 4, 5 -> {// email
                // 保存手机号及地区码
                emailFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""),
                    R.id.flContainer, bundle
                )
                savedMobile =
                    (mobileFragment as? LoginSwitchMobileFragment)?.mobileInputView?.mobile
                savedRegionCode =
                    (mobileFragment as? LoginSwitchMobileFragment)?.mobileInputView?.country?.regionCode
                mobileFragment = null
                activeFragmentTag = StringFog.decrypt("")
            }

            // Pages 2, 7 and 8 show the mobile child and keep the typed email the same way. Any
            // other page number leaves the children and the saved values unchanged.
            2, 7, 8 -> {// mobile
                // 保存email的用户名
                mobileFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""),
                    R.id.flContainer, bundle
                )

                savedEmail =
                    (emailFragment as? LoginSwitchEmailFragment)?.emailInputView?.email
                emailFragment = null
                activeFragmentTag = StringFog.decrypt("")

            }
        }
    }

    /**
     * 获取当前fragment中需要滚动的stubView
     */
    private fun scrollStubView(pageOptions: ScrollerViewByOffset) {
        // Skips scrolling once the screen has finished, because scroll requests may still arrive.
        if (finished) return
        getStubView()?.let { view ->
            val scrollY = view.scrollY
            // A non-zero dy is added to any existing scroll, while a dy of 0 scrolls to the top.
            // The result never goes below 0: scrollY 40 with dy -60 gives -20, which becomes 0,
            // and scrollY 0 with dy 30 gives 30.
            val descDy = if (pageOptions.dy != 0 && scrollY > 0) {
                scrollY + pageOptions.dy
            } else {
                pageOptions.dy
            }
            val dy = if (descDy < 0) 0 else descDy
            ScrollerViewHelper.startScrollByY(
                view,
                dy,
                onEnd = { updateTvContentTitle() })
        }
    }

    /**
     * Returns false, so this screen never reports itself as dialog style.
     */
    override fun isDialogStyle(): Boolean {
        return false
    }
}
