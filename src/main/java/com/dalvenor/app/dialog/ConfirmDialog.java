package com.dalvenor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.app.R;

/** A question with a title and the buttons yes and no. */
public class ConfirmDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.message);
        ViewGroup buttons = (ViewGroup) findViewById(R.id.buttons_wrapper);
        positive = new Button(context);
        positive.setText(R.string.yes);
        buttons.addView(positive);
        negative = new Button(context);
        negative.setText(R.string.no);
        buttons.addView(negative);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMessageText(String text) {
        message.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
