/*
 * Lays a spinner and a label side by side as a button whose enabled state follows its related
 * fields. Each added field gets a watcher that recomputes that state after every edit. start() and
 * stop() mark a running request, and performClick refuses clicks while the button is running or
 * disabled.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirm button of a form: enabled only while all its related fields hold text, and showing
 * a running state (spinner, no clicks) between {@link #start()} and {@link #stop()}.
 */
public class SendButton extends LinearLayout {
    private final ProgressBar progress;
    private final TextView label;
    private final List<EditText> relatedEditTexts = new ArrayList<>();
    private boolean running;

    public SendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        // Reads android:text from the XML attributes; index 0 is the only requested attribute, and
        // a missing text leaves the label empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        // The typed array must go back to the pool once it has been read.
        a.recycle();
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addRelatedEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        relatedEditTexts.add(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEnabled();
            }
        });
        // Recomputed right away, so a field that already holds text counts before any edit.
        updateEnabled();
    }

    private void updateEnabled() {
        // Starts true, so with no related fields the button stays enabled; a single empty field
        // makes it false.
        boolean allFilled = true;
        for (EditText editText : relatedEditTexts) {
            allFilled &= !TextUtils.isEmpty(editText.getText());
        }
        setEnabled(allFilled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The label follows, so its disabled look matches the button.
        label.setEnabled(enabled);
    }

    public void start() {
        running = true;
        progress.setVisibility(View.VISIBLE);
        setClickable(false);
    }

    public void stop() {
        running = false;
        progress.setVisibility(View.GONE);
        setClickable(true);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean performClick() {
        // A running button ignores clicks without calling the listener, even if setClickable was
        // changed meanwhile.
        return !running && isEnabled() && super.performClick();
    }
}
