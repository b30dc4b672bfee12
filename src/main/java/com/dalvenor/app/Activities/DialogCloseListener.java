/*
 * Close button for a dialog on the ad-removal screen. It dismisses the dialog first and then
 * finishes the activity, so the dialog is gone before its screen ends.
 */
package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.dialogs.MessageDialog;

/** Closes the dialog and the screen. */
class DialogCloseListener implements View.OnClickListener {
    private final RemoveAdsActivity activity;
    private final MessageDialog dialog;

    DialogCloseListener(RemoveAdsActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
