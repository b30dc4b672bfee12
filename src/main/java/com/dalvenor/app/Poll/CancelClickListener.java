/*
 * A tap only finishes the poll activity and sends nothing.
 */
package com.dalvenor.app.Poll;

import android.view.View;

/** Closes the poll. */
class CancelClickListener implements View.OnClickListener {
    private final PollActivity activity;

    CancelClickListener(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
