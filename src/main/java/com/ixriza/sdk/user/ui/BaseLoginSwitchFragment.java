/*
 * Keeps the state a sign-in sub-page shares with its parent: the picked account, the last focused
 * field and the view to keep above the keyboard, each exposed through getters and setters. It
 * reads activity-scoped view models, so it sees the same instances as the parent page. It also
 * names itself for page-view reports, and tasks put in runnableTaskHelper are cancelled when the
 * view goes.
 */
package com.ixriza.sdk.user.ui;

import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.ixriza.sdk.user.base.model.UserListInfo;
import com.ixriza.sdk.user.base.util.AnalyticsPVName;
import com.ixriza.sdk.user.base.util.RunnableTaskHelper;
import com.ixriza.sdk.user.base.util.UIUtilKt;
import com.ixriza.sdk.user.base.widget.BaseInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel;
import com.ixriza.sdk.user.viewmodels.MobileViewModel;

/**
 * A sub-page of the sign-in page (inside its e-mail or mobile page): the account picked from the
 * list, the field to keep above the keyboard and the page name it reports under.
 */
public abstract class BaseLoginSwitchFragment extends BaseFragment {
    private UserListInfo currentSelectedUser;
    private View lastVisibleViewOpenedKeyboard;
    private EditText lastEditText;
    protected final RunnableTaskHelper runnableTaskHelper = new RunnableTaskHelper();

    /** Keeps the field that has the focus as the last edit text. */
    protected final BaseInputView.EditTextFocusChangeListener onLastEditTextFocusChangeListener = (view, hasFocus) -> {
        // Losing focus leaves lastEditText as it was, so it always holds the most recent field to
        // gain focus.
        if (hasFocus && view instanceof EditText) {
            lastEditText = (EditText) view;
        }
    };

    /**
     * Writes the same field as setCurrentSelectedUser.
     */
    public void setSelectedUserInfo(UserListInfo userListInfo) {
        currentSelectedUser = userListInfo;
    }

    public UserListInfo getCurrentSelectedUser() {
        return currentSelectedUser;
    }

    public void setCurrentSelectedUser(UserListInfo user) {
        currentSelectedUser = user;
    }

    public View getLastVisibleViewOpenedKeyboard() {
        return lastVisibleViewOpenedKeyboard;
    }

    public void setLastVisibleViewOpenedKeyboard(View view) {
        lastVisibleViewOpenedKeyboard = view;
    }

    public EditText getLastEditText() {
        return lastEditText;
    }

    public void setLastEditText(EditText editText) {
        lastEditText = editText;
    }

    public MobileViewModel getMobileViewModel() {
        // Activity-scoped: every call returns the same instance the activity's other pages use,
        // not one tied to this sub-page.
        return new ViewModelProvider(requireActivity()).get(MobileViewModel.class);
    }

    public AnalyticsReportViewModel getReportViewModel() {
        return new ViewModelProvider(requireActivity()).get(AnalyticsReportViewModel.class);
    }

    /** The page name of {@link AnalyticsPVName}, else the class name. */
    public String getPageNameForPV() {
        AnalyticsPVName name = getClass().getAnnotation(AnalyticsPVName.class);
        // Reads the annotation of the runtime class, so an unannotated subclass named
        // LoginFooFragment reports LoginFooFragment.
        return name == null ? getClass().getSimpleName() : name.pvName();
    }

    /** Shows or hides the parent page's password box. */
    public void showLoginInputPasswordView(EmailPasswordView passwordView, boolean show) {
        if (passwordView != null) {
            passwordView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Focuses {@code editText} and opens the keyboard as the page opens. */
    public void requestEditFocusAndOpenKeyboardWhenOpen(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            UIUtilKt.openInput(this, editText);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled before super so no pending task runs against a destroyed view.
        runnableTaskHelper.cancelAll();
        super.onDestroyView();
    }
}
