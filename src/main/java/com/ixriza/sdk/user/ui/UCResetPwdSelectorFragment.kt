/*
 * A plain fragment laid over the activity's content view by showSelector, which stores the option
 * texts and the callback in fields before the transaction commits. A tap on either option removes
 * the fragment and then passes the matching UCResetMode to the callback. The close icon only
 * removes it and calls nothing.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

/**
 * Asks how to reset a password: from the bound mobile or from the e-mail.
 */
class UCResetPwdSelectorFragment : Fragment() {
    enum class UCResetMode { RESET_FROM_MOBILE, RESET_FROM_EMAIL }

    private var mobileText = 0
    private var emailText = 0
    private var onSelected: ((UCResetMode) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.uc_reset_pwd_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fun option(id: Int, text: Int, mode: UCResetMode) = view.findViewById<TextView>(id).apply {
            if (text != 0) setText(text)
            // close only commits the removal, which runs later, so the callback runs while the
            // selector is still in the manager.
            setOnClickListener { close(); onSelected?.invoke(mode) }
        }
        option(R.id.tvResetFromMobile, mobileText, UCResetMode.RESET_FROM_MOBILE)
        option(R.id.tvResetFromEmail, emailText, UCResetMode.RESET_FROM_EMAIL)
        view.findViewById<View>(R.id.ivSelectorClose).setOnClickListener { close() }
    }

    private fun close() = parentFragmentManager.beginTransaction().remove(this).commit()

    companion object {
        /**
         * Shows the selector over [activity] ([dialogStyle]: over a mask); [onSelected] gets the choice.
         * The option texts default to the layout's.
         */
        fun showSelector(
            activity: FragmentActivity, dialogStyle: Boolean, @StringRes mobileText: Int = 0, @StringRes emailText: Int = 0,
            extra: Bundle? = null, onSelected: (UCResetMode) -> Unit
        ) {
            val fragment = UCResetPwdSelectorFragment()
            fragment.arguments = extra
            fragment.mobileText = mobileText
            fragment.emailText = emailText
            fragment.onSelected = onSelected
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, UCResetPwdSelectorFragment::class.java.simpleName)
                .runOnCommit { if (dialogStyle) fragment.view?.setBackgroundResource(R.color.uc_dialog_mask) }
                .commit()
        }
    }
}
