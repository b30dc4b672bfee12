/*
 * Close button for the premium screen's message dialog. It dismisses only the dialog, so the
 * premium screen stays open.
 */
package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.dialogs.MessageDialog;

/** Closes the message dialog. */
class PremiumDialogCloseListener implements View.OnClickListener {
    private final PremiumUserActivity activity;
    private final MessageDialog dialog;

    PremiumDialogCloseListener(PremiumUserActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
