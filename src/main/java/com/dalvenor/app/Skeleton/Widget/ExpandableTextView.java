/*
 * Shows text cut to a maximum length with " ..." appended, and a click toggles between the cut and
 * full text while rotating an optional arrow image to match. setText stores the full text, builds
 * the cut copy once and records whether cutting happened. updateText then picks which copy to show
 * from the trimmed flag.
 */
package com.dalvenor.app.Skeleton.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;

public class ExpandableTextView extends TextView{
	
	private ImageView arrowView;
	private int maxLength;
	private CharSequence originalText;
	private CharSequence trimmedText;
	private BufferType bufferType;
	private boolean trimmed = true;
	private boolean overflowing = false;
	
	public ExpandableTextView(Context context) {
        this(context, null);
    }
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Reads the trimLength attribute, falling back to 140 characters when it is unset.
        maxLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, 140);
        typedArray.recycle();
        setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View v) {
            	trimmed = !trimmed;
            	updateText();
                requestFocusFromTouch();
            }
        });
	}
	
	private CharSequence getDisplayableText() {
		
		CharSequence newText;
		if(arrowView != null) {
			// overflowing comes from the last getTrimmedText call, so the arrow is hidden whenever
			// the text already fits.
			if (!overflowing) {
				arrowView.setVisibility(View.GONE);
			}
			else {
				arrowView.setVisibility(View.VISIBLE);
			}
		}
		
		if (trimmed) {
			if(arrowView != null && arrowView.getVisibility() == View.VISIBLE) {
				// Rotating 0 to 0 with fill-after returns an arrow left at 180 degrees back to
				// rest.
				RotateAnimation rotation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotation.setFillAfter(true);
				arrowView.startAnimation(rotation);
			}
				newText = trimmedText;
		} else {
			if(arrowView != null && arrowView.getVisibility() == View.VISIBLE) {
				RotateAnimation rotation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotation.setFillAfter(true);
				arrowView.startAnimation(rotation);
			}
				newText = originalText;
		}
		return newText;
	}
	
	private CharSequence getTrimmedText() {
		
		CharSequence newText;
		
		if (originalText != null && originalText.length() > maxLength) {
			overflowing = true;
			// Keeps the first maxLength characters, so with the default 140 a 200-character text
			// becomes its first 140 characters plus " ...".
			newText = new SpannableStringBuilder(originalText, 0, maxLength).append(" ...");
		} else {
			overflowing = false;
			newText = originalText;
		}
		return newText;
	}
	
	public void updateText() {
		super.setText(getDisplayableText(), bufferType);
	}

	public boolean isTrimmed()	{
        return trimmed;
    }
	
	/**
	 * Only changes the flag; call updateText to show the change.
	 */
	public void setTrimmed(boolean trimmed) {
		this.trimmed = trimmed;
	}
	
	public void setArrowDown(ImageView arrowView) {
		this.arrowView = arrowView;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// trimmedText and overflowing must be set before updateText reads them; bufferType is kept
		// so toggles reuse the caller's type.
		originalText = text;
		trimmedText = getTrimmedText();
		bufferType = type;
		updateText();
	}
	
}
