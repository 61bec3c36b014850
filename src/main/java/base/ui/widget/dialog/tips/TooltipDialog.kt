/*
 * Shows a one-button message dialog. show creates the fragment, sets the message, the OK action
 * and whether it can be cancelled, then adds it to the activity's fragment manager tagged with the
 * class's simple name. Once the layout is inflated, onViewCreated fills the text view and makes
 * the OK button dismiss the dialog before running the action.
 */
package base.ui.widget.dialog.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

/**
 * A message with an OK button, which closes it and runs the OK action.
 */
class TooltipDialog : DialogFragment() {
    private var message: String? = null
    private var onOk: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.uc_tooltip_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvTooltipMessage).text = message
        view.findViewById<View>(R.id.btnTooltipOk).setOnClickListener {
            dismiss()
            onOk?.invoke()
        }
    }

    companion object {
        fun show(message: String, cancelable: Boolean, activity: FragmentActivity, onOk: () -> Unit) {
            val dialog = TooltipDialog()
            dialog.message = message
            dialog.onOk = onOk
            // With false, back presses and outside taps leave the dialog open, so only OK closes
            // it.
            dialog.isCancelable = cancelable
            dialog.show(activity.supportFragmentManager, TooltipDialog::class.java.simpleName)
        }
    }
}
