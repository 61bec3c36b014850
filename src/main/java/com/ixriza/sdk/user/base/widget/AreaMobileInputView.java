/*
 * Adds an area-code label before the inherited edit text and keeps the picked country. It also
 * narrows the inherited account list to remembered accounts with a mobile, labelled by that
 * mobile. The caller gives the country through setCountry and handles taps on the label through
 * setCountryClickListener.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixriza.sdk.user.base.UserHistoryManager;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;
import com.ixriza.sdk.user.base.model.UserListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A mobile number box behind its country's area code; a tap on the code picks the country.
 */
public class AreaMobileInputView extends EmailInputView {
    private final TextView areaCodeView;
    private CountryMobileAreaCodeInfo country;

    public AreaMobileInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaCodeView = new TextView(context);
        // Index 0 makes the label the first child, ahead of the edit text.
        addView(areaCodeView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setCountryClickListener(Runnable listener) {
        // A null listener clears the label's click handler.
        areaCodeView.setOnClickListener(listener == null ? null : v -> listener.run());
    }

    public CountryMobileAreaCodeInfo getCountry() {
        return country;
    }

    public void setCountry(CountryMobileAreaCodeInfo country) {
        this.country = country;
        // An area code "44" shows as "+44"; no country or no code shows nothing.
        areaCodeView.setText(country == null || country.areaCode == null ? "" : "+" + country.areaCode);
    }

    public String getAreaCode() {
        return country == null ? null : country.areaCode;
    }

    /** The remembered accounts with a mobile. */
    @Override
    protected List<UserListInfo> getAccounts() {
        List<UserListInfo> accounts = new ArrayList<>();
        for (UserListInfo info : UserHistoryManager.getUserList(getContext())) {
            // An empty mobile still passes; only null ones are left out.
            if (info.getMobile() != null) {
                accounts.add(info);
            }
        }
        return accounts;
    }

    @Override
    protected String labelOf(UserListInfo info) {
        return info.getMobile();
    }

    public String getMobile() {
        return getText();
    }
}
