package com.ixriza.sdk.user.ui;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.country.CountryManager;
import com.ixriza.sdk.user.base.widget.AreaMobileInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.viewmodels.MobileViewModel;

/**
 * The mobile page of the sign-in page: the number and password boxes, over its sub-page.
 */
public class LoginSwitchMobileFragment extends BaseFragment {
    @Override
    public int layoutId() {
        return R.layout.uc_login_switch_mobile;
    }

    /**
     * The number box starts with the country picked last (or the first hot one). With e-mail
     * sign-in too, a link switches the sign-in page to its e-mail page.
     */
    @Override
    public void setup() {
        getMobileInputView().setCountry(CountryManager.getInstance().getDefaultCountry());
        View link = requireView().findViewById(R.id.tvSwitchPage);
        link.setVisibility(LoginTypeMananger.INSTANCE.hasEmailIntegrated() ? View.VISIBLE : View.GONE);
        link.setOnClickListener(v -> new ViewModelProvider(requireActivity()).get(MobileViewModel.class).switchPage(1));
    }

    public AreaMobileInputView getMobileInputView() {
        return getView() == null ? null : getView().findViewById(R.id.llArea);
    }

    public EmailPasswordView getPasswordView() {
        return getView() == null ? null : getView().findViewById(R.id.llPwd);
    }
}
