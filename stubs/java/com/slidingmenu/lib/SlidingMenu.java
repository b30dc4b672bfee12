// Stand-in for SlidingMenu (com.slidingmenu.lib, old API), which no registry serves: a container
// holding a behind view and an above view; opening slides the above view right by the behind
// width (container width minus the behind offset). Written from the app's callers only.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private OnOpenedListener openedListener;
    private boolean open;
    private float offset;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging, tapClose;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public FrameLayout getAboveFrame() {
        return above;
    }

    public FrameLayout getBehindFrame() {
        return behind;
    }

    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public boolean isBehindShowing() {
        return open;
    }

    public void showBehind(boolean animate) {
        slideTo(true, animate);
    }

    public void showAbove(boolean animate) {
        slideTo(false, animate);
    }

    public void toggle(boolean animate) {
        slideTo(!open, animate);
    }

    private int behindWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(final boolean opening, boolean animate) {
        open = opening;
        if (animator != null) {
            animator.cancel();
        }
        final float target = opening ? behindWidth() : 0;
        if (!animate || offset == target) {
            setOffset(target);
            if (opening && openedListener != null) {
                openedListener.onOpened();
            }
            return;
        }
        // Every slide takes a fixed 250 ms, whereas the library scales the duration with the
        // distance left to travel.
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (opening && offset == target && openedListener != null) {
                    openedListener.onOpened();
                }
            }
        });
        animator.start();
    }

    private void setOffset(float x) {
        offset = x;
        above.setTranslationX(x);
        behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (open && (animator == null || !animator.isRunning()) && !dragging) {
            setOffset(behindWidth());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) {
            return;
        }
        int left = (int) offset;
        float closed = 1 - offset / Math.max(1, behindWidth());
        int alpha = (int) (255 * fadeDegree * Math.max(0, closed));
        if (alpha > 0) {
            canvas.save();
            canvas.clipRect(0, 0, left, getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (shadow != null && shadowWidth > 0) {
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    // Horizontal drags open the menu (from anywhere in full-screen mode, from the left margin
    // otherwise) or close it; a tap on the visible part of the content closes it.
    private boolean track(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = ev.getY();
            startOffset = offset;
            dragging = false;
            tapClose = open && x >= offset;
            return tapClose;
        case MotionEvent.ACTION_MOVE:
            float dx = x - downX;
            if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                boolean fromMargin = touchModeAbove == TOUCHMODE_FULLSCREEN
                        || downX < 48 * getResources().getDisplayMetrics().density;
                dragging = open ? dx < 0 : dx > 0 && fromMargin;
                if (dragging && animator != null) {
                    animator.cancel();
                }
            }
            if (dragging) {
                setOffset(Math.max(0, Math.min(behindWidth(), startOffset + dx)));
            }
            return dragging || tapClose;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean handled = dragging || tapClose;
            if (dragging) {
                dragging = false;
                // A release settles by position alone and opens only past half the menu width,
                // whereas the library's SlidingMenu also lets a fast fling decide.
                slideTo(offset > behindWidth() / 2f, true);
            } else if (tapClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showAbove(true);
            }
            tapClose = false;
            return handled;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }
}
