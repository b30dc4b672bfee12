// Stand-in for the markupartist android-actionbar widget, which no registry serves: a horizontal
// bar built in code with a home button, a title, a progress spinner and a row of action buttons.
// The title view carries the app's id "actionbar_title" (looked up by name) so callers can find it.
// Written from the app's callers only.
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    // An action that starts the given intent.
    public static class IntentAction implements Action {
        private final Context context;
        private final Intent intent;
        private final int drawable;

        public IntentAction(Context context, Intent intent, int drawable) {
            this.context = context;
            this.intent = intent;
            this.drawable = drawable;
        }

        public int getDrawable() {
            return drawable;
        }

        public void performAction(View view) {
            // An ActivityNotFoundException reaches the caller here, whereas the library's
            // IntentAction catches it and shows a toast instead.
            context.startActivity(intent);
        }
    }

    private final ImageButton homeButton;
    private final TextView upIndicator;
    private final TextView title;
    private final ProgressBar progress;
    private final LinearLayout actions;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(0xff333333);
        }
        homeButton = newButton();
        homeButton.setVisibility(GONE);
        addView(homeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        upIndicator = new TextView(context);
        upIndicator.setText("\u2039");
        upIndicator.setTextColor(Color.WHITE);
        upIndicator.setTextSize(24);
        upIndicator.setVisibility(GONE);
        addView(upIndicator);

        title = new TextView(context);
        int titleId = getResources().getIdentifier("actionbar_title", "id", context.getPackageName());
        if (titleId != 0) {
            title.setId(titleId);
        }
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(10, 0, 10, 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress);

        actions = new LinearLayout(context);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private ImageButton newButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    private ImageButton bind(ImageButton button, final Action action) {
        button.setImageResource(action.getDrawable());
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        return button;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setHomeAction(Action action) {
        bind(homeButton, action).setVisibility(VISIBLE);
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        upIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void addAction(Action action) {
        addAction(action, actions.getChildCount());
    }

    public void addAction(Action action, int index) {
        actions.addView(bind(newButton(), action), index,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void removeActionAt(int index) {
        actions.removeViewAt(index);
    }

    public void setProgressBarVisibility(int visibility) {
        progress.setVisibility(visibility);
    }
}
