/*
 * Builds an e-mail field with an arrow that pops up the remembered accounts whose names are e-mail
 * addresses. A click on the arrow calls getAccounts and maps each account to a row label through
 * labelOf. It then shows a modal list anchored under the box, and the chosen row's account goes
 * through selectAccount to the one stored EmailSelectedListener. Subclasses may override
 * getAccounts, labelOf and selectAccount to change which accounts show, how they read and what a
 * pick does.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserHistoryManager;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail box, with an arrow that expands the accounts signed in on this device before.
 */
public class EmailInputView extends BaseInputView {

    /**
     * Receives the whole account behind the tapped row, not only its label, so the caller can use
     * more than the e-mail.
     */
    public interface EmailSelectedListener {
        void onEmailSelected(UserListInfo info);
    }

    /** The height of a row of the account list. */
    private static final int ROW_HEIGHT_DP = 48;

    protected final ImageView expandView;
    private EmailSelectedListener emailSelectedListener;
    /**
     * Rows shown before the list scrolls; a fraction such as 2.5 gives a height of two and a half
     * rows.
     */
    private float showPopupListMaxCount = 3f;

    public EmailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        expandView = new ImageView(context);
        expandView.setImageResource(R.drawable.uc_icon_expand);
        addView(expandView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        expandView.setOnClickListener(v -> showAccountList());
    }

    /** The remembered accounts this box lists: those named by an e-mail. */
    protected List<UserListInfo> getAccounts() {
        List<UserListInfo> accounts = new ArrayList<>();
        for (UserListInfo info : UserHistoryManager.getUserList(getContext())) {
            // Null names and names that fail the platform e-mail pattern are left out, so only
            // e-mail addresses reach the list.
            if (info.getName() != null && Patterns.EMAIL_ADDRESS.matcher(info.getName()).matches()) {
                accounts.add(info);
            }
        }
        return accounts;
    }

    protected String labelOf(UserListInfo info) {
        return info.getName();
    }

    /** Lists the remembered accounts under the box; the one picked goes to the listener. */
    private void showAccountList() {
        List<UserListInfo> accounts = getAccounts();
        // With no e-mail accounts remembered, the arrow click does nothing at all.
        if (accounts.isEmpty()) {
            return;
        }
        List<String> labels = new ArrayList<>();
        for (UserListInfo info : accounts) {
            labels.add(labelOf(info));
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        // Only a longer list gets a fixed height; shorter ones keep the popup's own height.
        // Example: five accounts, max 3 and density 2.0 give 3 × 48 × 2 = 288 pixels, three rows
        // with the rest scrolled.
        if (accounts.size() > showPopupListMaxCount) {
            popup.setHeight((int) (showPopupListMaxCount * ROW_HEIGHT_DP * getResources().getDisplayMetrics().density));
        }
        // position indexes accounts directly because labels were built from it in the same order;
        // the popup is dismissed before the listener runs.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            selectAccount(accounts.get(position));
        });
        popup.show();
    }

    /** Shows ({@code true}) or hides the arrow of the account list. */
    public void toggleExpand(boolean expandable) {
        expandView.setVisibility(expandable ? VISIBLE : GONE);
    }

    public void setEmailSelectedListener(EmailSelectedListener listener) {
        emailSelectedListener = listener;
    }

    /**
     * Same as setEmailSelectedListener: both write the single listener field, so the last call
     * wins, and null stops selection reports.
     */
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
        // Puts the cursor after the new text so typing continues at its end.
        editText.setSelection(editText.getText().length());
    }
}
