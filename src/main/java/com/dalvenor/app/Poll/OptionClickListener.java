package com.dalvenor.app.Poll;

import android.view.View;

import java.util.HashMap;

/** Chooses an option: its order is the vote that submit sends. */
class OptionClickListener implements View.OnClickListener {
    private final PollActivity activity;
    private final HashMap<String, String> option;

    OptionClickListener(PollActivity activity, HashMap<String, String> option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        activity.selectedOption = option.get("order");
    }
}
