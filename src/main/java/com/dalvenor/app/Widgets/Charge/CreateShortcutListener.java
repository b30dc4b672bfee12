package com.dalvenor.app.Widgets.Charge;

import android.view.View;

import com.dalvenor.app.dialogs.MessageDialog;

/** The shortcut offer's yes: creates the home-screen shortcut, then closes the offer (and the screen if asked). */
class CreateShortcutListener extends DismissListener {

    CreateShortcutListener(ChargeActivity activity, boolean finish, MessageDialog dialog) {
        super(activity, finish, dialog);
    }

    @Override
    public void onClick(View v) {
        activity.createShortcut();
        super.onClick(v);
    }
}
