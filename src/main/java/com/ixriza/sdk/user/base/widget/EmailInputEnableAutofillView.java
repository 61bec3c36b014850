/*
 * Makes the e-mail box's inner field an autofill target for e-mail addresses, so the system can
 * offer saved ones.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * An e-mail box that the system's autofill may fill.
 */
public class EmailInputEnableAutofillView extends EmailInputView {
    public EmailInputEnableAutofillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These autofill calls exist only from API 26; older devices get the plain e-mail box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS);
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
    }
}
