/*
 * A Dialog on the alert_dialog layout with a title, a message and two buttons built in code: an OK
 * button with no default action, and a cancel button that dismisses the dialog until another
 * listener replaces it. The several listener and text setters are further names for these same two
 * buttons.
 */
package com.dalvenor.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.app.R;

/** A title and a message with one button, and a cancel button that can be shown too. */
public class MessageDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button button;
    private final Button cancel;

    public MessageDialog(Context context) {
        super(context);
        // Must precede setContentView, since Android requires window features before any content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.message);
        ViewGroup buttons = (ViewGroup) findViewById(R.id.buttons_wrapper);
        button = new Button(context);
        button.setText(R.string.ok);
        buttons.addView(button);
        cancel = new Button(context);
        cancel.setText(R.string.no);
        buttons.addView(cancel);
        // This default is the only button action that closes the dialog; setNegativeListener
        // replaces it, so a new listener must call dismiss itself.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public View getMessageView() {
        return message;
    }

    /**
     * The cancel button is added visible; hiding it through this view leaves the OK button alone.
     */
    public View getCancelButton() {
        return cancel;
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setPositiveText(String text) {
        setButtonText(text);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setOnButtonClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }
}
