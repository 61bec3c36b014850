/*
 * Records one EditText's auto-scroll registration: the edited view, the view to scroll, and the
 * view kept visible when the keyboard opens.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View
import com.ixriza.sdk.user.base.StringFog

data class ScrollInfo(val currentView: View,var scrollView: View,val lastVisibleViewOpenedKeyboard: View){
    override fun toString(): String {
        return StringFog.decrypt("") + currentView +
                StringFog.decrypt("") + scrollView +
                StringFog.decrypt("") + lastVisibleViewOpenedKeyboard +
                StringFog.decrypt("")
    }
}
