// Stand-in for ShowcaseView (legacy package com.github.espiandev.showcaseview), which no registry
// serves: a translucent overlay added to the activity's decor view, with a ring around the
// showcased point, a title, a text and an OK button. One-shot state lives in the preferences
// "showcase_internal" under "hasShot<showcaseId>", as the app reads it. Written from the callers.
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseView extends FrameLayout implements View.OnClickListener {

    public static final int TYPE_NO_LIMIT = 0;
    public static final int TYPE_ONE_SHOT = 1;
    public static final int ITEM_ACTION_ITEM = 2;
    public static final int ITEM_ACTION_OVERFLOW = 6;

    public static class ConfigOptions {
        public boolean hideOnClickOutside = false;
        public int shotType = TYPE_NO_LIMIT;
        public int showcaseId = 0;
    }

    private final boolean hideOnClickOutside;
    private final int shotType;
    private final int showcaseId;
    private final float density;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout textBox;
    private View target;
    private boolean fixedPoint;
    private float showcaseX, showcaseY;
    private View.OnClickListener buttonListener;
    private final List<AnimatorSet> gestures = new ArrayList<AnimatorSet>();

    private ShowcaseView(Activity activity, String title, String text, ConfigOptions options) {
        super(activity);
        hideOnClickOutside = options.hideOnClickOutside;
        shotType = options.shotType;
        showcaseId = options.showcaseId;
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);

        textBox = new LinearLayout(activity);
        textBox.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * density);
        textBox.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textBox.addView(titleView);
        textBox.addView(textView);
        addView(textBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                } else {
                    ShowcaseView.this.onClick(v);
                }
            }
        });
        LayoutParams okParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        okParams.setMargins(pad, pad, pad, pad);
        addView(ok, okParams);
    }

    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title,
            String text, ConfigOptions options) {
        return insertShowcaseView(activity.findViewById(viewId), activity, title, text, options);
    }

    public static ShowcaseView insertShowcaseView(View view, Activity activity, String title,
            String text, ConfigOptions options) {
        ShowcaseView sv = new ShowcaseView(activity, title, text, options);
        sv.target = view;
        sv.fixedPoint = view == null;
        return sv.insert(activity);
    }

    public static ShowcaseView insertShowcaseView(float x, float y, Activity activity, String title,
            String text, ConfigOptions options) {
        ShowcaseView sv = new ShowcaseView(activity, title, text, options);
        sv.fixedPoint = true;
        sv.showcaseX = x;
        sv.showcaseY = y;
        return sv.insert(activity);
    }

    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity,
            String title, String text, ConfigOptions options) {
        ShowcaseView sv = new ShowcaseView(activity, title, text, options);
        sv.setShowcaseItem(type, itemId, activity);
        return sv.insert(activity);
    }

    // An action item is showcased on its own view when it can be found, else on the overflow
    // corner at the top right of the window.
    public void setShowcaseItem(int type, int itemId, Activity activity) {
        target = type == ITEM_ACTION_ITEM ? activity.findViewById(itemId) : null;
        fixedPoint = false;
        requestLayout();
        invalidate();
    }

    private ShowcaseView insert(Activity activity) {
        if (shotType == TYPE_ONE_SHOT && prefs().getBoolean("hasShot" + showcaseId, false)) {
            setVisibility(GONE);
            return this;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    private android.content.SharedPreferences prefs() {
        return getContext().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
    }

    public void overrideButtonClick(View.OnClickListener listener) {
        buttonListener = listener;
    }

    // Dismisses the showcase and, for a one-shot showcase, records that it has been shot.
    public void onClick(View view) {
        if (shotType == TYPE_ONE_SHOT) {
            prefs().edit().putBoolean("hasShot" + showcaseId, true).commit();
        }
        hide();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void hide() {
        for (AnimatorSet set : gestures) {
            set.removeAllListeners();
            set.cancel();
        }
        gestures.clear();
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    // A round pointer moves from the showcased point plus the start offsets to the point plus the
    // end offsets, fading in before and out after. The caller starts (and may repeat) the set.
    public AnimatorSet animateGesture(float offsetStartX, float offsetStartY, float offsetEndX, float offsetEndY) {
        int size = (int) (40 * density);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(0xccffffff);
        View hand = new View(getContext());
        hand.setBackgroundDrawable(dot);
        hand.setAlpha(0);
        addView(hand, new LayoutParams(size, size));
        float x = showcaseX - size / 2f;
        float y = showcaseY - size / 2f;
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f).setDuration(300);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(hand, "x", x + offsetStartX, x + offsetEndX).setDuration(1000);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(hand, "y", y + offsetStartY, y + offsetEndY).setDuration(1000);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hand, "alpha", 1f, 0f).setDuration(300);
        hand.setX(x + offsetStartX);
        hand.setY(y + offsetStartY);
        AnimatorSet set = new AnimatorSet();
        set.play(moveX).with(moveY).after(fadeIn);
        set.play(fadeOut).after(moveX);
        if (getVisibility() == VISIBLE) {
            gestures.add(set);
        }
        return set;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!fixedPoint) {
            int[] own = new int[2];
            getLocationInWindow(own);
            if (target != null) {
                int[] loc = new int[2];
                target.getLocationInWindow(loc);
                showcaseX = loc[0] - own[0] + target.getWidth() / 2f;
                showcaseY = loc[1] - own[1] + target.getHeight() / 2f;
            } else {
                Rect frame = new Rect();
                getWindowVisibleDisplayFrame(frame);
                showcaseX = (r - l) - 24 * density;
                showcaseY = frame.top - own[1] + 24 * density;
            }
        }
        // The text goes in the half of the screen away from the showcased point.
        ((LayoutParams) textBox.getLayoutParams()).gravity =
                showcaseY > (b - t) / 2f ? Gravity.TOP : Gravity.CENTER_VERTICAL;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is dimmed, the showcased point included, and only a white ring marks that
        // point; the library's ShowcaseView instead cuts a clear circle out of the dimming so the
        // showcased view shows through.
        canvas.drawColor(0xb4000000);
        canvas.drawCircle(showcaseX, showcaseY, 48 * density, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - showcaseX;
        float dy = event.getY() - showcaseY;
        if (hideOnClickOutside && event.getActionMasked() == MotionEvent.ACTION_UP
                && dx * dx + dy * dy > 48 * density * 48 * density) {
            onClick(this);
        }
        // Every touch is consumed here, even one inside the ring, so nothing under the overlay
        // ever receives it; the library's ShowcaseView can pass touches inside the showcase circle
        // through to the view below.
        return true;
    }
}
