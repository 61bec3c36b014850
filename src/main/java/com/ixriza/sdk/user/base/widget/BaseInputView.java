/*
 * Builds a one-line input box: a borderless EditText that fills the row, with its hint taken from
 * the layout's android:hint. The row's background shows the state. Focus changes and
 * changeBoxFrameResource set the focused or normal frame, setTextRuleError sets the error frame,
 * and the first edit after an error clears it. The set* methods route keyboard actions: next moves
 * focus to nextFocusEditText, done clicks the related button, search calls its listener, and
 * anything else goes to the system.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitorKtKt;

/**
 * An input box: one edit text in a frame that shows its state (normal, focused, rule error),
 * with the ime action, the next field and the related button.
 */
public class BaseInputView extends LinearLayout {

    public interface EditTextAfterTextChanged {
        void onAfterTextChanged(String s);
    }

    public interface EditTextFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    public interface EditTextImeActionListener {
        void onEditorAction();
    }

    /**
     * Made in the constructor and open to subclasses, which set its input type and autofill.
     */
    protected final EditText editText;
    private EditText nextFocusEditText;
    private SendButton relatedButton;
    private EditTextAfterTextChanged afterTextChanged;
    private EditTextFocusChangeListener editTextFocusChangeListener;
    private EditTextImeActionListener imeActionListener;
    /**
     * True only between setTextRuleError and the next frame reset.
     */
    private boolean ruleError;

    public BaseInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setBackground(null);
        // Only android:hint is read from the layout, and the array must be recycled once it is
        // read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        // A width of 0 with weight 1 lets the edit text take the room left by any views added
        // beside it.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing resets only an error frame: after setTextRuleError, one typed character
                // turns the frame back to focused and clears the flag.
                if (ruleError) {
                    changeBoxFrameResource(editText.hasFocus());
                }
                if (afterTextChanged != null) {
                    afterTextChanged.onAfterTextChanged(s.toString());
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // A focus change always redraws the frame, so it also clears a rule error.
            changeBoxFrameResource(hasFocus);
            if (editTextFocusChangeListener != null) {
                editTextFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT && nextFocusEditText != null) {
                // The action is consumed only when the next field takes focus; without one, next
                // falls through and ends unhandled.
                return nextFocusEditText.requestFocus();
            }
            if (actionId == EditorInfo.IME_ACTION_DONE && relatedButton != null) {
                // Done is consumed even while the button is disabled, so the keyboard's own done
                // handling does not run.
                if (relatedButton.isEnabled()) {
                    relatedButton.performClick();
                }
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH && imeActionListener != null) {
                imeActionListener.onEditorAction();
                return true;
            }
            // False lets the system handle the action, for example when no button or listener was
            // set.
            return false;
        });
        changeBoxFrameResource(false);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The text without surrounding spaces. */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setEditTextAfterTextChanged(EditTextAfterTextChanged listener) {
        afterTextChanged = listener;
    }

    public EditTextFocusChangeListener getEditTextFocusChangeListener() {
        return editTextFocusChangeListener;
    }

    public void setEditTextFocusChangeListener(EditTextFocusChangeListener listener) {
        editTextFocusChangeListener = listener;
    }

    public EditText getNextFocusEditText() {
        return nextFocusEditText;
    }

    /** The field that the ime "next" action moves to. */
    public void setNextFocusEditText(EditText next) {
        nextFocusEditText = next;
    }

    public void setImeActionNext() {
        // Only sets the key; the move itself needs setNextFocusEditText.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /** The ime "done" action clicks {@code button} (when it is enabled). */
    public void setImeActionDoneAndRelatedButton(SendButton button) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        relatedButton = button;
    }

    public void setImeActionSearch(EditTextImeActionListener listener) {
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        imeActionListener = listener;
    }

    /** In landscape, {@code root} scrolls so that the field stays above the keyboard. */
    public void setAutoScrollConfig(View root) {
        setAutoScrollConfig(root, null);
    }

    /** As {@link #setAutoScrollConfig(View)}, down to {@code bottom} (a hint under the field). */
    public void setAutoScrollConfig(View root, View bottom) {
        // the keyboard monitor scrolls root so that bottom (or the field) stays above the keyboard
        KeyboardMonitorKtKt.registerAutoScroll(editText, root, bottom != null ? bottom : this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs on every detach, also when setAutoScrollConfig was never called.
        KeyboardMonitorKtKt.unRegisterAutoScroll(KeyboardMonitorKtKt.resetByDetach(editText));
        super.onDetachedFromWindow();
    }

    /** Shows that the text breaks the field's rule (until it changes). */
    public void setTextRuleError() {
        ruleError = true;
        // The error frame is set on this row, not on the edit text, and it stays until typing, a
        // focus change or changeBoxFrameResource.
        setBackgroundResource(R.drawable.uc_input_box_error);
    }

    public boolean isRuleError() {
        return ruleError;
    }

    /** Resets the frame to the focused or the normal state. */
    public void changeBoxFrameResource(boolean focused) {
        // Any frame reset ends the error state.
        ruleError = false;
        setBackgroundResource(focused ? R.drawable.uc_input_box_focused : R.drawable.uc_input_box_normal);
    }
}
