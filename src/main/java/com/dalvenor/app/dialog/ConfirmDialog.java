package com.dalvenor.app.dialog;

import android.content.Context;

import com.dalvenor.app.R;
import com.dalvenor.app.dialogs.MessageDialog;

/** A question with a title and the buttons yes and no. */
public class ConfirmDialog extends MessageDialog {

    public ConfirmDialog(Context context) {
        super(context);
        setPositiveText(context.getString(R.string.yes));
    }

    public void setMessageText(String text) {
        setMessage(text);
    }
}
