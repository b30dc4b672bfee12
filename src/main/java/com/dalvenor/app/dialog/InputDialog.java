/*
 * A FormDialog whose field is one EditText, inserted at content index 0 so it sits above the
 * message line; getInputText reads its current text.
 */
package com.dalvenor.app.dialog;

import android.content.Context;
import android.widget.EditText;

/** A form dialog with a text field. */
public class InputDialog extends FormDialog {
    private final EditText input;

    public InputDialog(Context context) {
        super(context);
        input = new EditText(context);
        content.addView(input, 0);
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public EditText getInputField() {
        return input;
    }
}
