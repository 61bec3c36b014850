/*
 * Shows the e-mail sign-in layout and, only when mobile sign-in is also integrated, a link that
 * asks the activity-scoped EmailViewModel to switch to page 2. The host reads the typed address
 * through getEmailInputView.
 */
package com.ixriza.sdk.user.ui;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.widget.EmailInputView;
import com.ixriza.sdk.user.viewmodels.EmailViewModel;

/**
 * The e-mail page of the sign-in page.
 */
public class LoginSwitchEmailFragment extends BaseFragment {
    @Override
    public int layoutId() {
        return R.layout.uc_login_switch_email;
    }

    /** With mobile sign-in too, a link switches the sign-in page to its mobile page. */
    @Override
    public void setup() {
        View link = requireView().findViewById(R.id.tvSwitchPage);
        link.setVisibility(LoginTypeMananger.INSTANCE.hasMobileIntegrated() ? View.VISIBLE : View.GONE);
        link.setOnClickListener(v -> new ViewModelProvider(requireActivity()).get(EmailViewModel.class).switchPage(2));
    }

    public EmailInputView getEmailInputView() {
        // Null before the view exists or after it is destroyed, so callers must check the result.
        return getView() == null ? null : getView().findViewById(R.id.llEmail);
    }
}
