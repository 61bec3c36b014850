/*
 * Pairs a numeric code field with a send label. After start() the label is disabled and shows the
 * seconds left of a 60-second countdown, then gets back its send text. The click only runs the
 * given action; the caller sends the code and calls start(). onFinish restores sendText, so
 * setSendText should come before the countdown ends.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A verify code box with its "send" action, which counts down once a code went out.
 */
public class EmailVerifyCodeView extends BaseInputView {
    public static final long COUNTDOWN_MILLIS = 60_000L;

    private final TextView sendView;
    private CharSequence sendText;
    private CountDownTimer timer;

    public EmailVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        sendView = new TextView(context);
        addView(sendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSendText(String text) {
        sendText = text;
        sendView.setText(text);
    }

    public void setSendVerifyAction(Runnable action) {
        sendView.setOnClickListener(v -> action.run());
    }

    /** Starts the countdown: the send action waits until it ends. */
    public void start() {
        // A new start cancels the running countdown, so two timers never write the label.
        if (timer != null) {
            timer.cancel();
        }
        sendView.setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 42 700 ms shows 42.
                sendView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                sendView.setEnabled(true);
                sendView.setText(sendText);
            }
        }.start();
    }

    public String getVerifyCode() {
        return getText();
    }
}
