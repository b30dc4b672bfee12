/*
 * Close button for the donation screen's message dialog. It only dismisses the dialog, leaving the
 * donation screen open, unlike the ad-removal close listener.
 */
package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.dialogs.MessageDialog;

/** Closes the message dialog. */
class DonationDialogCloseListener implements View.OnClickListener {
    private final DonationActivity activity;
    private final MessageDialog dialog;

    DonationDialogCloseListener(DonationActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
