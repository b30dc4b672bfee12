/*
 * Cancel button of a system message. It only finishes the activity and never starts the message's
 * action, unlike the action button.
 */
package com.dalvenor.app.Activities;

import android.view.View;

/** Closes a system message. */
class CancelClickListener implements View.OnClickListener {
    private final SystemMessageActivity activity;

    CancelClickListener(SystemMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
