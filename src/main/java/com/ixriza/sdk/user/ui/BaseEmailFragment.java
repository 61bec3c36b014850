/*
 * Observes the activity's EmailViewModel result for the view's lifetime and passes each code to
 * onEmailOperationResult; a subclass that overrides setup must call super to keep this.
 */
package com.ixriza.sdk.user.ui;

/**
 * An e-mail page: gets the e-mail operation's state (1 sending, 2 sent, other failed).
 */
public abstract class BaseEmailFragment extends BaseUCFragment {

    public void onEmailOperationResult(int resultCode) {
    }

    @Override
    public void setup() {
        getEmailViewModel().getEmailOperationResult().observe(getViewLifecycleOwner(), this::onEmailOperationResult);
    }
}
