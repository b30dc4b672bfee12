/*
 * Each tap is handed to the activity's submitVote. The option itself was stored earlier in
 * selectedOption by an option's tap.
 */
package com.dalvenor.app.Poll;

import android.view.View;

/** Sends the chosen option. */
class SubmitClickListener implements View.OnClickListener {
    private final PollActivity activity;

    SubmitClickListener(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitVote();
    }
}
