package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

/**
 * A mobile number box behind its country's area code; a tap on the code picks the country.
 */
public class AreaMobileInputView extends EmailInputView {
    private final TextView areaCodeView;
    private CountryMobileAreaCodeInfo country;

    public AreaMobileInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaCodeView = new TextView(context);
        addView(areaCodeView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setCountryClickListener(Runnable listener) {
        areaCodeView.setOnClickListener(listener == null ? null : v -> listener.run());
    }

    public CountryMobileAreaCodeInfo getCountry() {
        return country;
    }

    public void setCountry(CountryMobileAreaCodeInfo country) {
        this.country = country;
        areaCodeView.setText(country == null || country.areaCode == null ? "" : "+" + country.areaCode);
    }

    public String getAreaCode() {
        return country == null ? null : country.areaCode;
    }

    public String getMobile() {
        return getText();
    }
}
