/*
 * A dialog fragment configured through setters before it is shown. Each setter only stores a
 * string resource or listener in a field, and onViewCreated reads the fields once to fill the
 * inflated layout. A resource of 0 hides its view, so an unset title, message or button does not
 * appear. Every button and the close icon run their listener, if any, and then dismiss the dialog.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

/**
 * A tip dialog: a title, a message, a positive and a negative button and a close icon.
 * A button click runs its listener and closes the dialog.
 */
class UCCommonTipDialog : DialogFragment() {
    fun interface OnPositiveButtonClickListener {
        fun onClick()
    }

    fun interface OnNegativeButtonClickListener {
        fun onClick()
    }

    fun interface OnCloseButtonClickListener {
        fun onClick()
    }

    private var showTitle = false
    private var titleRes = 0
    private var messageRes: Int? = null
    private var positiveRes = 0
    private var negativeRes = 0
    private var positiveListener: OnPositiveButtonClickListener? = null
    private var negativeListener: OnNegativeButtonClickListener? = null
    private var closeListener: OnCloseButtonClickListener? = null

    /**
     * The title shows only when show is true and title is not 0.
     */
    fun setTitle(show: Boolean, @StringRes title: Int) {
        showTitle = show
        titleRes = title
    }

    /**
     * Null or 0 hides the message.
     */
    fun setMessage(@StringRes message: Int?) {
        messageRes = message
    }

    fun setPositiveButton(@StringRes text: Int, listener: OnPositiveButtonClickListener) {
        positiveRes = text
        positiveListener = listener
    }

    fun setNegativeButton(@StringRes text: Int, listener: OnNegativeButtonClickListener) {
        negativeRes = text
        negativeListener = listener
    }

    fun setOnCloseButtonClickListener(listener: OnCloseButtonClickListener) {
        closeListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.uc_common_tip_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Shared by the title, message and both buttons. A text of 0 hides the view and leaves its
        // inflated text. A tap runs onClick, when given, and then dismisses, so even a tap on the
        // title or message closes the dialog.
        fun bind(id: Int, text: Int, onClick: (() -> Unit)?) = view.findViewById<TextView>(id).apply {
            visibility = if (text != 0) View.VISIBLE else View.GONE
            if (text != 0) setText(text)
            setOnClickListener { onClick?.invoke(); dismiss() }
        }
        bind(R.id.tvTipTitle, if (showTitle) titleRes else 0, null)
        bind(R.id.tvTipMessage, messageRes ?: 0, null)
        bind(R.id.btnPositive, positiveRes) { positiveListener?.onClick() }
        bind(R.id.btnNegative, negativeRes) { negativeListener?.onClick() }
        view.findViewById<View>(R.id.ivTipClose).setOnClickListener { closeListener?.onClick(); dismiss() }
    }

    companion object {
        /**
         * Tag under which show adds the dialog to the activity's fragment manager.
         */
        const val TAG = "UCCommonTipDialog"

        fun show(activity: FragmentActivity, dialog: UCCommonTipDialog) =
            dialog.show(activity.supportFragmentManager, TAG)
    }
}
