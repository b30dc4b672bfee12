/*
 * An EditText that applies the typeface Utilities.getFont returns for "yekan" in each of its three
 * constructors. Any text given through this setText overload passes through Utilities.reshape
 * first.
 */
package com.dalvenor.app.skeleton.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.app.utilities.Utilities;

/**
 * EditText that reshapes Persian text and uses the Yekan font.
 */

public class PersianEditText extends EditText {

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // TextView's shorter setText overloads call this one, so text set from code is reshaped;
        // characters the user types go straight into the editable buffer and do not pass through
        // here.
        super.setText(Utilities.reshape(String.valueOf(text)), type);
    }

    public PersianEditText(Context context) {
        super(context);

        setTypeface(Utilities.getFont(context, "yekan"));
    }

    public PersianEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(Utilities.getFont(context, "yekan"));
    }

    public PersianEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(Utilities.getFont(context, "yekan"));
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
    }
}
