/*
 * A text view that uses the IRANSans font and sends every displayed text through the API client's
 * formatText. reshapeText also runs the current text through NumberFormatter first.
 */
package com.dalvenor.app.Skeleton.Widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Skeleton.util.NumberFormatter;

public class PersianTextView extends TextView {

    private static Typeface sharedTypeface = null;

    public PersianTextView(Context context) {
        this(context, null);
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In edit mode, as in the layout editor preview, the asset font is neither loaded nor
        // applied.
        if (!isInEditMode()) {
            if (sharedTypeface == null) {
                sharedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf");
            }
            setTypeface(sharedTypeface);
        }
    }

    public void applyFont() {
        setTypeface(sharedTypeface);
    }

    public void reshapeText() {
        // The one-argument setText reaches the override below, so the text is formatted by
        // NumberFormatter and then by formatText.
        setText(NumberFormatter.format(getText().toString()));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type){
        super.setText(MainApplication.getApiClient().formatText(String.valueOf(text)), type);
    }

}
