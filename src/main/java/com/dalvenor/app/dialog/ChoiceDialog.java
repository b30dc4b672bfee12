package com.dalvenor.app.dialog;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.Map;

/** A form dialog with one choice among options, each a label and the value it stands for. */
public class ChoiceDialog extends FormDialog {
    private final RadioGroup options;
    private String value;

    public ChoiceDialog(Context context) {
        super(context);
        options = new RadioGroup(context);
        content.addView(options, 0);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOptions(HashMap<String, String> labelsToValues) {
        options.removeAllViews();
        for (Map.Entry<String, String> option : labelsToValues.entrySet()) {
            RadioButton button = new RadioButton(getContext());
            button.setText(option.getKey());
            button.setTag(option.getValue());
            options.addView(button);
            if (option.getValue().equals(value))
                button.setChecked(true);
        }
    }

    /** The value of the checked option, or the one set before when none is checked. */
    public String getSelectedValue() {
        RadioButton checked = (RadioButton) options.findViewById(options.getCheckedRadioButtonId());
        return checked == null ? value : (String) checked.getTag();
    }
}
