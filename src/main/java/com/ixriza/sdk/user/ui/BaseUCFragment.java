/*
 * Builds each user-center page inside a shared frame. onCreateView inflates the header frame and
 * puts the page layout into flBaseContent. onViewCreated then wires the scroller helper, the back
 * button and keyboard watching before BaseFragment calls setup. Focus and keyboard changes both
 * feed the ScrollerViewHelper, and the back key and header arrow both go to handleBackPressed.
 * onDestroyView cancels delayed tasks and stops keyboard watching, and the header helpers check
 * for a null root, so they do nothing before the view exists.
 */
package com.ixriza.sdk.user.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.ScrollerViewHelper;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.base.util.RunnableTaskHelper;
import com.ixriza.sdk.user.base.util.ScreenUtil;
import com.ixriza.sdk.user.base.widget.BaseInputView;
import com.ixriza.sdk.user.viewmodels.AccountViewModel;
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel;
import com.ixriza.sdk.user.viewmodels.CountryViewModel;
import com.ixriza.sdk.user.viewmodels.EmailViewModel;
import com.ixriza.sdk.user.viewmodels.MobileViewModel;
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel;
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel;

/**
 * A user-center page in its frame: a header (back, title, right button) over the page's layout.
 * It holds the signed-in account, the activity's view models and the page's delayed tasks.
 */
public abstract class BaseUCFragment extends BaseFragment {
    /**
     * Set in onCreateView; null before that, which is why every lookup below checks it.
     */
    protected View mRootView;
    protected AccountInfo accountInfo;
    /**
     * Turns true in onDestroyView, so late callbacks can tell the page's view is gone.
     */
    protected boolean finished;
    /**
     * Updated by keyboardVisibleChanged and read by handleBackView.
     */
    protected boolean keyboardVisible;
    protected final RunnableTaskHelper runnableTaskHelper = new RunnableTaskHelper();
    private final ScrollerViewHelper scrollerViewHelper = new ScrollerViewHelper();
    /**
     * Null until a subclass stores a value; the autofill hooks here leave it untouched.
     */
    private Integer activityImportantForAutofill;
    /**
     * Kept in a field so the very object registered in onViewCreated is the one unregistered in
     * onDestroyView; a fresh method reference would be a different object.
     */
    private final KeyboardMonitor.IInputMonitor inputMonitor = this::keyboardVisibleChanged;

    /** Keeps the field that has the focus as the last edit text. */
    protected final BaseInputView.EditTextFocusChangeListener commonEditTextFocusChangeListener = (view, hasFocus) -> {
        // Only gaining focus records the field, but both gain and loss go on to the scroller
        // helper.
        if (hasFocus && view instanceof EditText) {
            setLastEditText((EditText) view);
        }
        scrollerViewHelper.focusChanged(view, hasFocus, null);
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; later changes in the view model are not seen unless a subclass
        // reads it again.
        accountInfo = getAccountViewModel().getAccountInfo();
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed and works only while it is started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared frame with the header; the page's own layout goes inside it.
        mRootView = inflater.inflate(R.layout.uc_base_fragment, container, false);
        // Attached straight into flBaseContent, so its root becomes child 0 that getStubView
        // returns.
        inflater.inflate(layoutId(), (ViewGroup) mRootView.findViewById(R.id.flBaseContent), true);
        // A clickable root consumes taps, so they do not fall through to views beneath this page.
        mRootView.setClickable(true);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Helper and keyboard watching are set up before super, because super calls setup, which
        // may already use them.
        scrollerViewHelper.setActivity(requireActivity());
        scrollerViewHelper.setScrollView(view);
        view.findViewById(R.id.ivBack).setOnClickListener(v -> handleBackPressed());
        KeyboardMonitor.INSTANCE.registerWatching(inputMonitor);
        resetDimension();
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view's lifecycle, so results stop arriving once the view is destroyed.
        getSecurityViewModel().getSecurityVerifyPasswordLiveData().observe(getViewLifecycleOwner(), this::onVerifySecurityPwdSuccess);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the page changes the activity's autofill setting only while it
        // is in front.
        disableActivityImportantForAutofill();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetActivityImportantForAutofill();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetDimension();
    }

    @Override
    public void onDestroyView() {
        // finished is set first, so callbacks reached during teardown already see it.
        finished = true;
        runnableTaskHelper.cancelAll();
        KeyboardMonitor.INSTANCE.unRegisterWatching(inputMonitor);
        super.onDestroyView();
    }

    /** Back (key or header button): closes the page. */
    public void handleBackPressed() {
        FragmentUtilKt.finish(this);
    }

    public void disableActivityImportantForAutofill() {
    }

    public void resetActivityImportantForAutofill() {
    }

    public Integer getActivityImportantForAutofill() {
        return activityImportantForAutofill;
    }

    public void setActivityImportantForAutofill(Integer value) {
        activityImportantForAutofill = value;
    }

    /** The soft keyboard was shown or hidden. */
    public void keyboardVisibleChanged(boolean visible) {
        keyboardVisible = visible;
        scrollerViewHelper.keyboardVisibleChanged(visible, null);
    }

    /** Sizes that depend on the orientation. */
    public void resetDimension() {
    }

    public boolean isDialogStyle() {
        return false;
    }

    /** A result of the security password verification. */
    public void onVerifySecurityPwdSuccess(SecurityVerifyPasswordResult result) {
    }

    public void clearEditTextFocus() {
        View focus = mRootView == null ? null : mRootView.findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    /** While the keyboard is up in landscape the back button gives way to the fields. */
    public void handleBackView() {
        View back = findById(R.id.ivBack);
        if (back != null) {
            // Example: keyboard up in landscape disables the arrow; in portrait, or with the
            // keyboard down, it stays enabled.
            back.setEnabled(!(keyboardVisible && ScreenUtil.isLandscape(getContext())));
        }
    }

    public void requestFocus() {
        // Falls back to the root so focus leaves the fields even when none was recorded.
        View last = scrollerViewHelper.getLastEditText();
        if (last != null) {
            last.requestFocus();
        } else if (mRootView != null) {
            mRootView.requestFocus();
        }
    }

    private View findById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    private void setVisible(int id, int visibility) {
        View view = findById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void hideTitle() {
        setVisible(R.id.tvTitle, View.GONE);
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) findById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the page's own content title in the header once it has scrolled out of sight. */
    public void updateTvContentTitle() {
        View stub = getStubView();
        TextView content = (TextView) findById(R.id.tvContentTitle);
        if (stub != null && content != null) {
            // Example: title bottom at 120 px and a scroll of 150 shows the title in the header; a
            // scroll of 80 hides it again.
            if (stub.getScrollY() > content.getBottom()) {
                setTitle(content.getText().toString());
            } else {
                hideTitle();
            }
        }
    }

    public void hideBack() {
        // INVISIBLE keeps the arrow's space, so the header layout does not shift; hideHeader
        // instead removes the whole header.
        setVisible(R.id.ivBack, View.INVISIBLE);
    }

    public void showBack() {
        setVisible(R.id.ivBack, View.VISIBLE);
    }

    public void showRightButton() {
        setVisible(R.id.ivRight, View.VISIBLE);
    }

    public void hideHeader() {
        setVisible(R.id.rlHeader, View.GONE);
    }

    public void setContentBackground(int drawableRes) {
        // Pages without an llContent view get the background on the frame instead.
        View content = findById(R.id.llContent);
        (content != null ? content : findById(R.id.flBaseContent)).setBackgroundResource(drawableRes);
    }

    public void setRootBackgroundColor(int colorRes) {
        if (mRootView != null) {
            // A null theme resolves the color without theme attributes.
            mRootView.setBackgroundColor(getResources().getColor(colorRes, null));
        }
    }

    /** The view that scrolls the page's content. */
    public View getStubView() {
        FrameLayout content = (FrameLayout) findById(R.id.flBaseContent);
        // The root of the page's layoutId(); null before the view exists.
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    public ScrollerViewHelper getScrollerViewHelper() {
        return scrollerViewHelper;
    }

    /** The view that must stay above the keyboard. */
    public void setLastVisibleViewOpenedKeyboard(View view) {
        scrollerViewHelper.setLastVisibleViewOpenedKeyboard(view);
    }

    public void setLastEditText(EditText editText) {
        scrollerViewHelper.setLastEditText(editText);
    }

    /** The account has a passport (e-mail or mobile) it can be reached by. */
    public boolean hasPassportAndBind() {
        // All three must hold: an account, passport sign-in integrated and a bound e-mail or
        // mobile.
        return accountInfo != null && LoginTypeMananger.INSTANCE.hasPassportIntegrated()
                && (accountInfo.hasBoundEmail() || accountInfo.hasBoundMobile());
    }

    private ViewModelProvider activityViewModels() {
        // A new provider on each call, but backed by the activity's store, so every page of the
        // activity gets the same view model instances.
        return new ViewModelProvider(requireActivity());
    }

    SecurityPasswordViewModel getSecurityViewModel() {
        return activityViewModels().get(SecurityPasswordViewModel.class);
    }

    public EmailViewModel getEmailViewModel() {
        return activityViewModels().get(EmailViewModel.class);
    }

    public MobileViewModel getMobileViewModel() {
        return activityViewModels().get(MobileViewModel.class);
    }

    public CountryViewModel getCountryViewModel() {
        return activityViewModels().get(CountryViewModel.class);
    }

    ThirdPartyViewModel getThirdPartyViewModel() {
        return activityViewModels().get(ThirdPartyViewModel.class);
    }

    public AccountViewModel getAccountViewModel() {
        return activityViewModels().get(AccountViewModel.class);
    }

    public AnalyticsReportViewModel getReportViewModel() {
        return activityViewModels().get(AnalyticsReportViewModel.class);
    }
}
