/*
 * A checkbox preference that draws itself with a custom row layout and saves each new checked
 * value to the private "dalvenor" SharedPreferences file under the preference key, then passes the
 * value to the base class. Tapping anywhere in the row flips the state through setChecked. Binding
 * copies the title, summary and current state into the layout's views before the base binding
 * runs.
 */
package com.dalvenor.app.skeleton.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.app.R;

public class PersianCheckBoxPreference extends CheckBoxPreference {

    LayoutInflater layoutInflater;
    private boolean mChecked;

    SharedPreferences sharedPreferences;

    public PersianCheckBoxPreference(Context context) {
        this(context, null);
    }

    public PersianCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain views with the ids row, title, summary and checkbox, because
        // onBindView looks each one up and casts it without a null check.
        setLayoutResource(R.layout.persian_checkbox_preference);
        sharedPreferences = context.getSharedPreferences("dalvenor", Context.MODE_PRIVATE);
    }

    public PersianCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayoutResource(R.layout.persian_checkbox_preference);
        sharedPreferences = context.getSharedPreferences("dalvenor", Context.MODE_PRIVATE);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // commit() writes synchronously, so the stored value is saved before super.setChecked
        // updates the preference's own state.
        sharedPreferences.edit().putBoolean(getKey(), checked).commit();
        super.setChecked(checked);
    }

    @Override
    protected void onBindView(View view) {

        LinearLayout row = (LinearLayout) view.findViewById(R.id.row);
        // The row handles taps itself and flips the current state through setChecked, so every tap
        // is stored as well. For example, a row bound while unchecked calls setChecked(true) on
        // its first tap.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = !isChecked();
                setChecked(checked);
            }
        });

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getTitle());

        TextView summary = (TextView) view.findViewById(R.id.summary);
        summary.setText(getSummary());

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        // The checkbox only shows the state read at bind time; it changes on screen when the
        // preference is bound again.
        checkbox.setChecked(isChecked());

        super.onBindView(view);
    }
}
