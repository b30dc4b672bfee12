/*
 * Touch listener for a ListView that lets a row be swiped sideways out of the list. Only rows the
 * callback's canDismiss allows can move; a row swiped past a third of the list width slides out
 * and onDismiss receives its position (in a one-element array, highest first as the name says).
 * Shorter swipes spring back. While disabled (e.g. during a scroll) no new swipe starts.
 */
package com.dalvenor.app.news_list.dismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(AbsListView listView, int[] reverseSortedPositions);

        boolean canDismiss(AbsListView listView, int position);
    }

    private final ListView listView;
    private final OnDismissCallback callback;
    /**
     * The distance in pixels a finger must move before a move can count as a swipe, scaled for
     * this screen by ViewConfiguration.
     */
    private final int touchSlop;
    private boolean enabled = true;
    /**
     * The row under the finger at ACTION_DOWN. It is null when the touch started outside a row, on
     * a row canDismiss refused, or while disabled; later events of the gesture are ignored while
     * it is null.
     */
    private View downView;
    private int downPosition;
    private float downX, downY;
    /**
     * Becomes true once a move qualifies as a sideways swipe; after that the row follows the
     * finger until up or cancel.
     */
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reset on every down, so a gesture that ended without up or cancel leaves no state
            // behind.
            downView = null;
            swiping = false;
            if (!enabled) {
                return false;
            }
            downPosition = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
            if (downPosition != AbsListView.INVALID_POSITION && callback.canDismiss(listView, downPosition)) {
                // Children are indexed from the first visible row. For example, adapter position
                // 12 with first visible position 10 is child 2.
                downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                downX = ev.getX();
                downY = ev.getY();
            }
            // Returns false so the list still receives the down event and can treat it as a click
            // or scroll.
            return false;
        case MotionEvent.ACTION_MOVE:
            if (downView == null) {
                return false;
            }
            float dx = ev.getX() - downX;
            // A swipe starts only when the horizontal move exceeds the slop and is more than twice
            // the vertical move. With slop 16, dx 30 and dy 10 start a swipe, while dx 30 and dy
            // 20 do not, and the list scrolls instead.
            if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                swiping = true;
                // Stops parents from intercepting the rest of the gesture.
                listView.requestDisallowInterceptTouchEvent(true);
                // The list must not treat this gesture as a click or a scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                downView.setTranslationX(dx);
                // Fades linearly with distance, clamped at 0. On a list 900 wide, dx 450 gives
                // alpha 0.5.
                downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / listView.getWidth()));
                // Consuming the move keeps the list from scrolling while the row follows the
                // finger.
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!swiping) {
                downView = null;
                return false;
            }
            final View row = downView;
            final int position = downPosition;
            float moved = ev.getX() - downX;
            // Only an up can dismiss; a cancel always springs back. On a list 900 wide, the finger
            // must have moved more than 300 either way.
            boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(moved) > listView.getWidth() / 3f;
            // State is cleared before the animation starts, so a new gesture can begin while this
            // row is still animating.
            downView = null;
            swiping = false;
            if (!dismiss) {
                // Clears any listener left on this row's animator, so the spring-back does not
                // fire a dismiss callback.
                row.animate().translationX(0).alpha(1).setDuration(200).setListener(null);
                return true;
            }
            // The row slides a full list width off toward the side it was swiped.
            row.animate().translationX(moved > 0 ? listView.getWidth() : -listView.getWidth()).alpha(0)
                    .setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            row.animate().setListener(null);
                            // Translation and alpha are restored before onDismiss, because
                            // ListView may reuse this view for another row.
                            row.setTranslationX(0);
                            row.setAlpha(1);
                            callback.onDismiss(listView, new int[] { position });
                        }
                    });
            return true;
        }
        return false;
    }
}
