package com.dalvenor.app.Poll;

import com.dalvenor.app.callback.ActionCallback;

/** The poll screen's action callback; nothing calls it. */
class PollActionCallback implements ActionCallback {
    private final PollActivity activity;

    PollActionCallback(PollActivity activity) {
        this.activity = activity;
    }
}
