package com.dalvenor.app.skeleton.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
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
        String data = Utilities.reshape(String.valueOf(text));
        super.setText(data, type);
    }

    public PersianEditText(Context context) {
        super(context);

        Typeface TF = Utilities.getFont(context, "yekan");
        setTypeface(TF);
    }

    public PersianEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface TF = Utilities.getFont(context, "yekan");
        setTypeface(TF);
    }

    public PersianEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface TF = Utilities.getFont(context, "yekan");
        setTypeface(TF);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
    }
}
