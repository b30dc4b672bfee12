/*
 * A button drawn in the bundled IRANSans font that passes every text it is given through the API
 * client's formatText before display.
 */
package com.dalvenor.app.Skeleton.Widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;

public class PersianButton extends Button{

    /**
     * Loaded from assets on the first construction, then shared by all instances.
     */
    private static Typeface typeface;

    public PersianButton(Context context) {
        this(context, null);
    }

    public PersianButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf");
        setTypeface(typeface);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type){
        // String.valueOf makes a plain string, so spans are dropped and a null text becomes "null"
        // before formatting.
        super.setText(MainApplication.getApiClient().formatText(String.valueOf(text)), type);
    }

}
