/*
 * Shows the mobile sign-in layout. setup fills the number box with the default country and shows a
 * link to the e-mail page when e-mail sign-in is integrated. It swaps the child fragment in
 * flMobileSub to match a page number, taken first from its arguments and then from the
 * MobileViewModel's mobile page changes. The view model comes from the activity, so this page and
 * its host share one instance. When the keyboard opens, delayComputeScrollY measures the sub-page
 * and posts a scroll offset through that same view model for the host to apply.
 */
package com.ixriza.sdk.user.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.ScrollerViewHelper;
import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.base.country.CountryManager;
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset;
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
     * sign-in too, a link switches the sign-in page to its e-mail page. The sub-page follows the
     * page it is opened with and the mobile page changes.
     */
    @Override
    public void setup() {
        getMobileInputView().setCountry(CountryManager.getInstance().getDefaultCountry());
        View link = requireView().findViewById(R.id.tvSwitchPage);
        link.setVisibility(LoginTypeMananger.INSTANCE.hasEmailIntegrated() ? View.VISIBLE : View.GONE);
        MobileViewModel mobileViewModel = new ViewModelProvider(requireActivity()).get(MobileViewModel.class);
        link.setOnClickListener(v -> mobileViewModel.switchPage(1));
        // Observed with the view lifecycle owner, so the observer goes away with the view and a
        // recreated view does not add a second one.
        mobileViewModel.mobilePageChangeLiveData().observe(getViewLifecycleOwner(), options -> showSubPage(options.getPage()));
        // Without arguments, or without that key, -1 is passed, which matches no branch of
        // showSubPage and leaves the sub-page as it is.
        showSubPage(getArguments() == null ? -1 : getArguments().getInt(StringFog.decrypt(""), -1));
    }

    /** 8: the register page; 6 and 7: none (7 with the password box again, which the register page hides). */
    private void showSubPage(int page) {
        Fragment sub = getChildFragmentManager().findFragmentById(R.id.flMobileSub);
        if (page == 8) {
            getChildFragmentManager().beginTransaction().replace(R.id.flMobileSub, new LoginSwitchMobileRegisterFragment()).commit();
        } else if ((page == 6 || page == 7) && sub != null) {
            getChildFragmentManager().beginTransaction().remove(sub).commit();
            getMobileInputView().setEditTextAfterTextChanged(null); // the register page's listeners go with it
            getMobileInputView().setSelectedListener(null);
        }
        if (page == 7) {
            getPasswordView().setVisibility(View.VISIBLE);
        }
    }

    /** After the keyboard's delay, posts the sign-in page's scroll that keeps the sub-page's last visible view above it. */
    @Override
    public void delayComputeScrollY() {
        View view = getView();
        if (view != null) {
            view.postDelayed(() -> {
                // The post runs later, so the fragment may have been detached by then; in that
                // case the child manager is not touched and no scroll is posted.
                Fragment sub = isAdded() ? getChildFragmentManager().findFragmentById(R.id.flMobileSub) : null;
                Integer dy = sub instanceof BaseLoginSwitchFragment ? ScrollerViewHelper.computeOpenedKeyboardScrollY(
                        getActivity(), view, ((BaseLoginSwitchFragment) sub).getLastVisibleViewOpenedKeyboard()) : null;
                if (dy != null) {
                    new ViewModelProvider(requireActivity()).get(MobileViewModel.class).getScrollerViewLiveData()
                            .setValue(new ScrollerViewByOffset(0, dy));
                }
            }, SCROLL_DELAY_MILLIS);
        }
    }

    public AreaMobileInputView getMobileInputView() {
        return getView() == null ? null : getView().findViewById(R.id.llArea);
    }

    public EmailPasswordView getPasswordView() {
        return getView() == null ? null : getView().findViewById(R.id.llPwd);
    }
}
