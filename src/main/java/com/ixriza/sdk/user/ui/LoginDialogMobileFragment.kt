/*
 * Drives the mobile-number login step shown inside a parent dialog. It wires an area-code mobile
 * input, a send button and a hidden autofill password field, and every hand-off hides the parent
 * fragment and then opens a screen through RouteUtil. The view models come from the activity's
 * ViewModelStore, so the selected country, the account-check result and the load state are shared
 * with other screens of the same activity. setup registers the listeners and observers.
 * submitMobile validates the number and asks MobileViewModel to check the account, and the result
 * comes back through the accountCheckResult observer to openAccountCheckRoute.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.AreaMobileInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.dialog.LoginDialogHostFragment
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

/**
 * 手机号登录
 */
class LoginDialogMobileFragment : BaseFragment(){

    /**
     * All three view models are created lazily from requireActivity().viewModelStore. The first
     * access must therefore happen while the fragment is attached, because requireActivity throws
     * otherwise.
     */
    private val emailViewModelLazy = createViewModelLazy(EmailViewModel::class, { requireActivity().viewModelStore })

    private val mobileViewModelLazy = createViewModelLazy(MobileViewModel::class, { requireActivity().viewModelStore })

    private val reportViewModelLazy =
        createViewModelLazy(AnalyticsReportViewModel::class, { requireActivity().viewModelStore })

    /**
     * Set only when a popup user whose name differs from the typed mobile is picked. Its userid is
     * then passed to the route.
     */
    var currentSelectedUser: UserListInfo? = null

    private var country: CountryMobileAreaCodeInfo? = null

    /**
     * Captured when the country selector is tapped. The selectedCountry observer uses it to decide
     * whether to give focus back to the mobile field afterwards.
     */
    private var mobileFocused = false

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_mobile
    }

    override fun setup() {
        val mobileInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)
        val mobileSendButton: SendButton? = view?.findViewById(R.id.btnNext)

        mobileInputView?.toggleExpand(true)
        mobileInputView?.setImeActionDoneAndRelatedButton(mobileSendButton)
        // Picking a user from the popup closes the keyboard and hands off to setSelectedUserInfo,
        // which routes only when the chosen name differs from the typed mobile.
        mobileInputView?.setSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(info: UserListInfo) {
                closeInput()
                setSelectedUserInfo(info)
            }
        })
        mobileInputView?.setCountryClickListener {
            // Focus is read at tap time, before the parent is hidden and the country picker route
            // is opened.
            this@LoginDialogMobileFragment.mobileFocused = mobileInputView.editText?.isFocused ?: false
            parentFragment?.hide()

            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle)
        }
        mobileInputView?.setShowPopupListMaxCount(3.5f)
        mobileSendButton?.let { sendButton ->
            sendButton.isEnabled = !mobileInputView?.mobile.isNullOrEmpty()
            sendButton.addRelatedEditText(mobileInputView?.editText)
            sendButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    closeInput()
                    submitMobile()
                }

            })
        }

        val autofillPasswordEdit: EditText? = view?.findViewById(R.id.etAutofillPassword)
        autofillPasswordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Fires whenever the hidden password field changes, for example when autofill fills
            // it. Nothing happens until both the mobile and the password are non-empty. A mobile
            // that CheckUtil.isNumber rejects shows a format toast and marks the input as an
            // error. Otherwise it routes directly with the mobile, the password and the ints 2 and
            // 7, skipping submitMobile and the account check.
            override fun afterTextChanged(s: Editable?) {
                val mobileExt = mobileInputView?.mobile
                val passwordExt = autofillPasswordEdit.text?.toString()

                if (mobileExt.isNullOrEmpty() || passwordExt.isNullOrEmpty()) {
                    return
                }
                if (!CheckUtil.isNumber(mobileExt)) {
                    ToastUtil.showToastShort(context, R.string.sdk_mobile_format_invalid_message)
                    mobileInputView?.setTextRuleError()
                    return
                }

                closeInput()
                parentFragment?.hide()
                val bundle = Bundle()
                bundle.putString(StringFog.decrypt(""), mobileInputView?.mobile)
                bundle.putString(StringFog.decrypt(""), passwordExt)
                bundle.putInt(StringFog.decrypt(""), 2)
                bundle.putInt(StringFog.decrypt(""), 7)
                bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), bundle, false)
            }

        })

        // Bound to viewLifecycleOwner, so the observer is removed with the view. Because the
        // LiveData belongs to an activity-scoped view model, a value it already holds is delivered
        // again to a newly registered observer, which calls openAccountCheckRoute once more.
        getMobileViewModel().accountCheckResult().observe(
            viewLifecycleOwner,
            object : Observer<PassportAccountCheckResult> {
                override fun onChanged(result: PassportAccountCheckResult) {
                    openAccountCheckRoute(result)
                }
            }
        )

        getMobileViewModel().selectedCountry().observe(
            viewLifecycleOwner,
            object : Observer<CountryMobileAreaCodeInfo?> {
                override fun onChanged(value: CountryMobileAreaCodeInfo?) {
                    if (value != null) {
                        country = value
                        val mobileInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)
                        mobileInputView?.country = country
                    }

                    // When the mobile field had focus before the picker opened, refocusing waits
                    // for the picker's transition time read from resources. The keyboard therefore
                    // opens only after that delay. focusEmptyMobileInput acts only on an empty
                    // field.
                    if (mobileFocused) {
                        val transitAnimTime = resources.getInteger(R.integer.uc_country_picker_transitAnimTime)
                        postDelayed(transitAnimTime.toLong(), {
                            focusEmptyMobileInput()
                        })
                    }
                }
            }
        )

        // Load-state changes drive the send button's progress through updateSendButton.
        getMobileViewModel().loadState()
            .observe(this, stateObserver)

        // The default country is applied here. A country already held by the view model may
        // replace it when the selectedCountry observer receives that value.
        country = CountryManager.getInstance().defaultCountry
        mobileInputView?.country = country

        // requireView throws if the parent fragment has no view at this point.
        parentFragment?.requireView()?.let { rootView ->
            val autoScrollInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)
            autoScrollInputView?.setAutoScrollConfig(rootView)
        }
    }

    /**
     * Focus and the keyboard are requested only when no number has been typed, so existing input
     * is left alone.
     */
    private fun focusEmptyMobileInput() {
        val mobileInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)
        if (TextUtils.isEmpty(mobileInputView?.mobile)) {
            mobileInputView?.editText?.requestFocus()
            openInput(mobileInputView?.editText)
        }
    }


    /**
     * 提交手机号码
     */
    private fun submitMobile() {
        // Country, area code and mobile are all read from the input view. When isMobileValid
        // fails, the input is marked with a rule error and nothing is sent. Otherwise
        // checkMobileAccount runs, and its result arrives asynchronously through the
        // accountCheckResult observer.
        val mobileInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)

        val country = mobileInputView?.country
        val areaCode = mobileInputView?.areaCode
        val mobile = mobileInputView?.mobile

        val mobileViewModel = getMobileViewModel()
        if (!mobileViewModel.isMobileValid(
                requireActivity(),
                areaCode,
                mobile,
                country?.regionCode,
                country?.regex
            )
        ) {
            // 显示手机号输入规则不满足的错误提示
            mobileInputView?.setTextRuleError()
            return
        }

        mobileViewModel.checkMobileAccount(
            requireActivity(),
            areaCode,
            mobile,
            country?.regionCode,
            country?.regex
        )

        // The report event goes out right after the check is requested, not after its result. It
        // is sent only when the parent is a LoginDialogHostFragment.
        if (parentFragment is LoginDialogHostFragment) {
            getReportViewModel().reportEvent(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
            )
        }
    }

    private fun getEmailViewModel() = emailViewModelLazy.value

    private fun getMobileViewModel() = mobileViewModelLazy.value

    fun getReportViewModel(): AnalyticsReportViewModel = reportViewModelLazy.value

    /**
     * A null user or a null name does nothing. TextUtils.equals treats two nulls as equal. For
     * example, with "5551234" typed, picking a user named "5551234" does not route. Picking
     * "5559999" stores that user, hides the parent and opens the route with its userid and the
     * ints 2 and 7.
     */
    private fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        userListInfo?.let {
            userListInfo.name?.let { userMobile ->
                val mobileInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)
                val mobile = mobileInputView?.mobile
                if (!TextUtils.equals(userMobile, mobile)) {
                    currentSelectedUser = userListInfo
                    parentFragment?.hide()
                    val bundle = Bundle()
                    bundle.putString(StringFog.decrypt(""), currentSelectedUser?.userid)
                    bundle.putInt(StringFog.decrypt(""), 2)
                    bundle.putInt(StringFog.decrypt(""), 7)
                    bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
                    RouteUtil.open(
                        requireActivity(),
                        StringFog.decrypt(""),
                        bundle, 
                        false
                    )
                }
            }
        }
    }

    /**
     * 账号检查检查的跳转
     */
    private fun openAccountCheckRoute(result: PassportAccountCheckResult) {
        // The bundle always carries the mobile, the region code, a fixed string and the int 2. An
        // already created passport adds 7. Otherwise it adds 8 together with result.isValidFlag.
        // The parent is hidden before the route opens.
        val bundle = Bundle()
        val mobileInputView: AreaMobileInputEnableAutofillView? = view?.findViewById(R.id.llArea)
        bundle.putString(StringFog.decrypt(""), mobileInputView?.mobile)
        bundle.putString(StringFog.decrypt(""), mobileInputView?.country?.regionCode)
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        bundle.putInt(StringFog.decrypt(""), 2)

        if (result.isPassportCreated) {
            bundle.putInt(
                StringFog.decrypt(""), 
                7
            )
        } else {
            bundle.putInt(
                StringFog.decrypt(""),
                8
            )
            bundle.putBoolean(StringFog.decrypt(""), result.isValidFlag)
        }

        parentFragment?.hide()
        RouteUtil.open(
            requireActivity(), 
            StringFog.decrypt(""),
            bundle, 
            false
        )
    }

    private val stateObserver = object : Observer<Int?> {
        override fun onChanged(value: Int?) {
            updateSendButton(value!!)
        }

    }

    /**
     * State 1 starts the button's progress, and states 3 and 4 stop it. Any other value, such as
     * 2, leaves the button as it is.
     */
    private fun updateSendButton(state: Int) {
        when (state) {
            1 -> {
                val mobileSendButton: SendButton? = view?.findViewById(R.id.btnNext)
                mobileSendButton?.start()
            }

            3, 4 -> {
                val mobileSendButton: SendButton? = view?.findViewById(R.id.btnNext)
                mobileSendButton?.stop()
            }

            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
