/*
 * Close action for the best users screen: a click finishes the held activity.
 */
package com.dalvenor.app.BestUsers;

import android.view.View;

/** Closes the best users screen. */
class CloseActionListener implements View.OnClickListener {
    private final BestUsersActivity activity;

    CloseActionListener(BestUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
