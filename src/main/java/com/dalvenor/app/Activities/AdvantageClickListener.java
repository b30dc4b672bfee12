/*
 * Click handler for the premium screen. It reads the premium advantages text from resources and
 * passes it to the activity's showMessage.
 */
package com.dalvenor.app.Activities;

import android.view.View;

import com.dalvenor.app.R;

/** Shows what a premium user gets. */
class AdvantageClickListener implements View.OnClickListener {
    private final PremiumUserActivity activity;

    AdvantageClickListener(PremiumUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMessage(activity.getString(R.string.premium_advantages));
    }
}
