package com.dalvenor.app.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The button of a system message: its action on its address (a view of it when no action is named), then close. */
class ActionClickListener implements View.OnClickListener {
    private final SystemMessageActivity activity;

    ActionClickListener(SystemMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String action = activity.message.get("action");
        String url = activity.message.get("url");
        Intent intent = new Intent(action == null || action.isEmpty() ? Intent.ACTION_VIEW : action);
        if (url != null && !url.isEmpty())
            intent.setData(Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        activity.finish();
    }
}
