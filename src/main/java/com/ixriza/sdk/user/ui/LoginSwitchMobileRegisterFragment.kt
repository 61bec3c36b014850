/*
 * Runs a mobile-number registration screen nested inside a LoginSwitchMobileFragment parent. It
 * reuses the parent's mobile input and password views and adds its own verification-code field,
 * password field and register button. setup wires focus chains, keyboard actions and auto-scroll,
 * observes the shared mobileViewModel for register state and send-code results, and schedules a
 * code send one second after opening. A register tap checks the mobile number, then the password,
 * then the code, stops at the first failure, and only then calls registerByMobile.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobileregview")
class LoginSwitchMobileRegisterFragment : BaseLoginSwitchFragment() {

    /**
     * Borrowed from the parent in setup; it stays null when the parent is another fragment type,
     * and the later null-safe calls then pass null mobile and area code to the view model.
     */
    private var mobileInput: AreaMobileInputView? = null
    /**
     * Read once in setup and reused by sendVerifyCode and register, so both use the country that
     * was set on the input at setup time.
     */
    private var countryInfo: CountryMobileAreaCodeInfo? = null
    private var passwordView: EmailPasswordView? = null

    override fun layoutId() = R.layout.uc_login_switch_mobile_register

    /**
     * Users without a mobile number are ignored and currentSelectedUser is left as it was;
     * otherwise option 7 is posted together with the chosen user.
     */
    override fun setSelectedUserInfo(userListInfo: UserListInfo?) {
        if (userListInfo?.mobile != null) {
            currentSelectedUser = userListInfo
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                LoginSwitchPageChangeOptions(
                    7,
                    selectedUser = currentSelectedUser
                )
        }
    }

    override fun setup() {
        super.setup()
        // Passes the register button and the password edit text to the base class as the last view
        // and last edit text for its keyboard handling.
        lastVisibleViewOpenedKeyboard = view?.findViewById<SendButton>(R.id.btnReg)
        lastEditText = view?.findViewById<EmailPasswordView>(R.id.llPwd)?.getEditText()
        val parentFragment = parentFragment
        if (parentFragment is LoginSwitchMobileFragment) {
            mobileInput = parentFragment.getMobileInputView()
            mobileInput?.let {
                it.setImeActionDoneAndRelatedButton(view?.findViewById(R.id.btnReg))
                it.setSelectedListener(object : EmailInputView.EmailSelectedListener {
                    override fun onEmailSelected(info: UserListInfo) {
                        closeInput()
                        // Clears the option-6 text listener set below, so further edits to the
                        // mobile field stop posting once a saved user has been picked.
                        mobileInput?.setEditTextAfterTextChanged(null)
                        setSelectedUserInfo(info)
                    }
                })
                // Every text change in the mobile field posts option 6 with no selected user.
                it.setEditTextAfterTextChanged(object : BaseInputView.EditTextAfterTextChanged {
                    override fun onAfterTextChanged(s: String?) {
                        mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                            LoginSwitchPageChangeOptions(
                                6
                            )
                    }
                })
                it.setImeActionNext()
                // Focus moves from mobile to verification code to password, with the second link
                // set further down.
                it.nextFocusEditText = view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText()
            }
            countryInfo = mobileInput?.getCountry()
            passwordView = parentFragment.getPasswordView()
            // The parent's password view gets false and loses its text listener, while this
            // fragment reads the password from its own llPwd.
            showLoginInputPasswordView(passwordView, false)
            passwordView?.setEditTextAfterTextChanged(null)
            // requireView throws if the grandparent fragment exists but has no view; when there is
            // no grandparent, auto-scroll is skipped.
            parentFragment.parentFragment?.requireView()
                ?.findViewById<LinearLayout>(R.id.llSwitchAccountArea)?.let {
                    mobileInput?.setAutoScrollConfig(it)
                    view?.findViewById<EmailPasswordView>(R.id.llPwd)
                        ?.setAutoScrollConfig(
                            it,
                            view?.findViewById(R.id.tvPwdHint)
                        )
                    view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                        ?.setAutoScrollConfig(it)
                }
        }
        //设置密码可见
        view?.findViewById<EmailPasswordView>(R.id.llPwd)?.setDefaultVisible(true)
        //设置密码框下方的提示框获焦点时可见
        view?.findViewById<EmailPasswordView>(R.id.llPwd)?.setEditTextFocusChangeListener(
            object : BaseInputView.EditTextFocusChangeListener {
                // The hint under the password shows only while that field has focus, and the event
                // is still forwarded to the base listener.
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    this@LoginSwitchMobileRegisterFragment.view?.findViewById<TextView>(R.id.tvPwdHint)
                        ?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                    onLastEditTextFocusChangeListener.onFocusChange(view, hasFocus)
                }
            })
        view?.findViewById<EmailPasswordView>(R.id.llPwd)
            ?.setImeActionDoneAndRelatedButton(view?.findViewById(R.id.btnReg))
        //设置验证码相关
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.setSendText(getStringById(R.string.sdk_send_button))
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.getEditText()?.hint = getStringById(R.string.sdk_uc_mobileCode_inputbox)
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.setImeActionNext()
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.nextFocusEditText = view?.findViewById<EmailPasswordView>(R.id.llPwd)?.getEditText()
        view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
            ?.setSendVerifyAction {
                closeInput()
                sendVerifyCode()
            }
        //设置注册按钮相关
        view?.findViewById<SendButton>(R.id.btnReg)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnReg)
            ?.addRelatedEditText(mobileInput?.getEditText())
        view?.findViewById<SendButton>(R.id.btnReg)
            ?.addRelatedEditText(
                view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                    ?.getEditText()
            )
        view?.findViewById<SendButton>(R.id.btnReg)
            ?.addRelatedEditText(
                view?.findViewById<EmailPasswordView>(R.id.llPwd)
                    ?.getEditText()
            )
        view?.findViewById<SendButton>(R.id.btnReg)?.setOnClickListener {
            closeInput()
            register()
        }
        // Uses the fragment itself as owner here, while the send-code result below uses
        // viewLifecycleOwner.
        mobileViewModel.getRegisterStateLiveData()
            .observe(this, buttonStateObserver)
        mobileViewModel.getSendVerifyCodeResultLiveData()
            .observe(viewLifecycleOwner, {
                // Results 2 and 5 both start the code view's countdown; any other value leaves it
                // alone.
                when (it) {
                    2 -> view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                        ?.start()

                    5 -> view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)
                        ?.start()
                }
            })
        // A code is sent automatically 1000 ms after setup through runnableTaskHelper, and the
        // keyboard opens on the code field.
        postDelayed(1000L, {
            sendVerifyCode()
        }, runnableTaskHelper)
        requestEditFocusAndOpenKeyboardWhenOpen(view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getEditText())
    }

    /**
     * A value of 1 calls start on the register button; any other value, including null, calls
     * stop.
     */
    private val buttonStateObserver: Observer<Int> = Observer {
        view?.findViewById<SendButton>(R.id.btnReg)?.let { btnReg ->
            when (it) {
                1 -> btnReg.start()
                else -> btnReg.stop()
            }
        }
    }

    /**
     * Uses the cached country region code and regex and the player name from IxriZaCore; all of
     * these fields are null-safe.
     */
    private fun sendVerifyCode() {
        mobileViewModel.sendMobileVerifyCode(
            requireActivity(),
            mobileInput?.getMobile(),
            mobileInput?.getAreaCode(),
            countryInfo?.regionCode,
            IxriZaCore.getGamePlayerName(),
            countryInfo?.regex
        )
    }

    /**
     * The event is reported before validation, so taps that fail a check are reported too.
     */
    private fun register() {
        reportViewModel.reportEvent(
            StringFog.decrypt(""), pageNameForPV
        )
        val areaCode = mobileInput?.getAreaCode()
        val mobile = mobileInput?.getMobile()
        val password = view?.findViewById<EmailPasswordView>(R.id.llPwd)?.getPassword()
        val verifyCode = view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.getVerifyCode()
        // The mobile check comes first; a failure marks the mobile input and returns before the
        // password or code is checked.
        if (!mobileViewModel.checkMobileRule(
                requireActivity(),
                areaCode,
                mobile,
                countryInfo?.regionCode,
                countryInfo?.regex
            )
        ) {
            mobileInput?.setTextRuleError()
            return
        }
        // The password is checked only after the mobile number passes.
        if (!mobileViewModel.checkNewPasswordRule(requireActivity(), password)) {
            view?.findViewById<EmailPasswordView>(R.id.llPwd)?.setTextRuleError()
            return
        }
        if (!mobileViewModel.checkVerifyCodeRule(requireActivity(), verifyCode)) {
            view?.findViewById<EmailVerifyCodeView>(R.id.llVerifyCode)?.setTextRuleError()
            return
        }
        // Runs only when all three checks pass, and sends the cached region code and the page name
        // along with the form values.
        mobileViewModel.registerByMobile(
            requireActivity(),
            areaCode,
            mobile,
            countryInfo?.regionCode,
            password,
            verifyCode,
            pageNameForPV
        )
    }

}
