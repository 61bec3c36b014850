/*
 * The view only supplies the context for InputMethodManager and the window token whose keyboard is
 * hidden; flags 0 adds no conditions to the hide.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtil {
    /**
     * Hides the soft keyboard from the window of {@code view}.
     */
    public static void closeInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
