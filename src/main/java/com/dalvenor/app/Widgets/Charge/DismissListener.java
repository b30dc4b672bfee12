/*
 * Closes the shortcut offer's dialog on a click and, when built with finish set, also ends the
 * screen through finishWithoutPrompt; CreateShortcutListener runs this after making the shortcut.
 */
package com.dalvenor.app.Widgets.Charge;

import android.view.View;

import com.dalvenor.app.dialogs.MessageDialog;

/** Closes the shortcut offer, and the screen if asked. */
class DismissListener implements View.OnClickListener {
    /**
     * Package-visible so a subclass can call its own actions on the screen, as
     * CreateShortcutListener does with createShortcut.
     */
    final ChargeActivity activity;
    private final boolean finish;
    private final MessageDialog dialog;

    DismissListener(ChargeActivity activity, boolean finish, MessageDialog dialog) {
        this.activity = activity;
        this.finish = finish;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (finish)
            activity.finishWithoutPrompt();
    }
}
