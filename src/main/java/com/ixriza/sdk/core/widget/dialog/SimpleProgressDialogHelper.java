/*
 * show first dismisses any dialog this helper already shows, so one helper never shows two. The
 * dialog ignores back presses and outside taps until dismiss is called. A null or finishing
 * activity gets no dialog.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A plain spinner dialog over an activity.
 */
public class SimpleProgressDialogHelper {
    private ProgressDialog dialog;

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
