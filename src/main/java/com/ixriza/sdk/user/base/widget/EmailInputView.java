package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.model.UserListInfo;

/**
 * An e-mail box, with an arrow that expands the accounts signed in on this device before.
 */
public class EmailInputView extends BaseInputView {

    public interface EmailSelectedListener {
        void onEmailSelected(UserListInfo info);
    }

    protected final ImageView expandView;
    private EmailSelectedListener emailSelectedListener;
    private float showPopupListMaxCount = 3f;

    public EmailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        expandView = new ImageView(context);
        expandView.setImageResource(R.drawable.uc_icon_expand);
        addView(expandView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows ({@code true}) or hides the arrow of the account list. */
    public void toggleExpand(boolean expandable) {
        expandView.setVisibility(expandable ? VISIBLE : GONE);
    }

    public void setEmailSelectedListener(EmailSelectedListener listener) {
        emailSelectedListener = listener;
    }

    public void setSelectedListener(EmailSelectedListener listener) {
        emailSelectedListener = listener;
    }

    /** Hands a picked account to the listener. */
    protected void selectAccount(UserListInfo info) {
        if (emailSelectedListener != null) {
            emailSelectedListener.onEmailSelected(info);
        }
    }

    /** How many accounts the list shows before it scrolls. */
    public void setShowPopupListMaxCount(float count) {
        showPopupListMaxCount = count;
    }

    public String getEmail() {
        return getText();
    }

    public void setEmail(String email) {
        editText.setText(email);
        editText.setSelection(editText.getText().length());
    }
}
