/*
 * Opts the mobile box into autofill with the phone hint after the parent has set it up; below API
 * 26 it behaves as the parent.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * A mobile number box that the system's autofill may fill.
 */
public class AreaMobileInputEnableAutofillView extends AreaMobileInputView {
    public AreaMobileInputEnableAutofillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Autofill hints exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.setAutofillHints(View.AUTOFILL_HINT_PHONE);
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
    }
}
