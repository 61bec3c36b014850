/*
 * Holds a password field whose masking the eye icon flips: each click inverts visible and calls
 * setDefaultVisible. That method sets the input type, the cursor and the icon together, so the
 * three always agree.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixriza.sdk.user.base.R;

/**
 * A password box with a show/hide toggle.
 */
public class EmailPasswordView extends BaseInputView {
    private final ImageView toggle;
    private boolean visible;

    public EmailPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = new ImageView(context);
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle.setOnClickListener(v -> setDefaultVisible(!visible));
        // Starts masked; this call also gives the toggle its first icon.
        setDefaultVisible(false);
    }

    /** Shows the password as text ({@code true}) or hidden. */
    public void setDefaultVisible(boolean visible) {
        this.visible = visible;
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor after the last character once the input type has changed, so typing
        // resumes at the end.
        editText.setSelection(editText.getText().length());
        toggle.setImageResource(visible ? R.drawable.uc_icon_pwd_visible : R.drawable.uc_icon_pwd_hidden);
    }

    public String getPassword() {
        return editText.getText().toString();
    }
}
