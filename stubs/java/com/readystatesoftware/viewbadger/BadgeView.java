// Stand-in for BadgeView (com.readystatesoftware.viewbadger), which no registry serves: a small
// rounded TextView showing a count over a corner of a target view. The target is wrapped in a
// FrameLayout that takes its place in its parent. Written from the app's callers only.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (5 * density);
        setPadding(pad, 0, pad, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setBadgeBackgroundColor(Color.parseColor("#CCFF0000"));
        setVisibility(GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    public void setBadgeBackgroundColor(int color) {
        float r = 8 * getResources().getDisplayMetrics().density;
        ShapeDrawable background = new ShapeDrawable(
                new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
        background.getPaint().setColor(color);
        setBackgroundDrawable(background);
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int vertical = position <= POSITION_TOP_RIGHT ? Gravity.TOP : Gravity.BOTTOM;
        int horizontal = position % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT;
        // The badge sits flush in its corner, whereas the library's BadgeView keeps a 5 dp margin
        // from the edges.
        params.gravity = vertical | horizontal;
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void show(Animation animation) {
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    public void hide() {
        setVisibility(GONE);
    }

    // Adds to the number shown (text that is not a number counts as 0) and returns the new count.
    public int increment(int offset) {
        int count;
        try {
            count = Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
            count = 0;
        }
        count += offset;
        setText(String.valueOf(count));
        return count;
    }

    public int decrement(int offset) {
        return increment(-offset);
    }
}
