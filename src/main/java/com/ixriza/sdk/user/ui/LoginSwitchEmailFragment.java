package com.ixriza.sdk.user.ui;

import android.view.View;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.widget.EmailInputView;

/**
 * The e-mail page of the sign-in page.
 */
public class LoginSwitchEmailFragment extends BaseFragment {
    @Override
    public int layoutId() {
        return R.layout.uc_login_switch_email;
    }

    public EmailInputView getEmailInputView() {
        return getView() == null ? null : getView().findViewById(R.id.llEmail);
    }

    /** Once the keyboard is up, brings the focused field into sight. */
    public void delayComputeScrollY() {
        View view = getView();
        if (view != null) {
            view.postDelayed(() -> {
                View focus = view.findFocus();
                if (focus != null) {
                    focus.requestRectangleOnScreen(new android.graphics.Rect(0, 0, focus.getWidth(), focus.getHeight()));
                }
            }, LoginSwitchMobileFragment.SCROLL_DELAY_MILLIS);
        }
    }
}
