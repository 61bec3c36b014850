/*
 * Abstract character span that carries a name, a parameter and a custom string, with a null
 * parameter or custom string stored as empty. Subclasses decide what a click does.
 */
package org.cocos2dx.lib;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.View;

public abstract class CustomClickableSpan extends CharacterStyle implements UpdateAppearance {
    public String name;
    public String param;
    public String custom;
    public CustomClickableSpan(String name, String param, String custom) {
        this.name = name;
        this.param = param;
        this.custom = custom;
        if(this.param == null) {
            this.param = "";
        }
        if(this.custom == null) {
            this.custom = "";
        }
    }
    public String getName() {
        return this.name;
    }
    public String getParam() {
        return this.param;
    }
    public String getCustom() {
        return this.custom;
    }
    /**
     * Leaves the paint as it is, so the spanned text keeps the surrounding color and gets no
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
    }
    public abstract void onClick(View widget);
}
