/*
 * A Dialog built on the alert_dialog layout, with title, description, content and button areas
 * filled in code; subclasses add their field to content at index 0, so it stays above the red
 * message line added here.
 */
package com.dalvenor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.app.R;

/**
 * A dialog that asks for one value: a title, a description, the field that subclasses put in
 * the content, a message line, and the confirm and cancel buttons. Loading layers go in the
 * content, under the field.
 */
public class FormDialog extends Dialog {
    protected final LinearLayout content;
    private final TextView title;
    private final TextView description;
    private final TextView message;
    private final ViewGroup buttonBar;
    private final Button confirm;
    private final Button cancel;

    public FormDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, as Android throws once content is
        // added; with no window title, setTitle writes to the layout's own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        title = (TextView) findViewById(R.id.dialog_title);
        description = (TextView) findViewById(R.id.message);
        content = (LinearLayout) findViewById(R.id.content_wrapper);
        message = new TextView(context);
        message.setTextColor(Color.parseColor("#c62828"));
        message.setVisibility(View.GONE);
        content.addView(message);
        buttonBar = (ViewGroup) findViewById(R.id.buttons_wrapper);
        confirm = new Button(context);
        confirm.setText(R.string.ok);
        buttonBar.addView(confirm);
        cancel = new Button(context);
        cancel.setText(R.string.no);
        buttonBar.addView(cancel);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    /**
     * The message stays visible once shown, as nothing here hides it again; calling this again
     * only changes its text.
     */
    public void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Neither button has a default listener, so unlike MessageDialog's cancel, a click does
     * nothing, not even dismiss, until one is set.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    public ViewGroup getLoadingContainer() {
        return content;
    }

    public View getButtonBar() {
        return buttonBar;
    }
}
