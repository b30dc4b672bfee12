// Stand-in for SwipeToDismiss (de.timroes.swipetodismiss.SwipeDismissList), which no registry
// serves: becomes the list's touch listener; a row the callback allows (canDismiss) can be swiped
// sideways; swiped past a third of the list width it slides out and onDismiss is called. The
// Undoable it returns is offered in an undo bar for a few seconds (one at a time), then discarded.
// Written from the app's callers only.
package de.timroes.swipetodismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeDismissList implements View.OnTouchListener {

    public enum UndoMode {
        SINGLE_UNDO
    }

    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);

        boolean canDismiss(AbsListView listView, int position);
    }

    public abstract static class Undoable {
        public abstract void undo();

        public String getTitle() {
            return null;
        }

        public void discard() {
        }
    }

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final int touchSlop;
    private boolean enabled = true;
    private View downView;
    private int downPosition;
    private float downX, downY;
    private boolean swiping;
    private Undoable pending;
    private final PopupWindow undoPopup;
    private final TextView undoText;
    private final Runnable discardPending = new Runnable() {
        public void run() {
            discardUndo();
        }
    };

    /**
     * The mode argument is ignored, and the enum has only SINGLE_UNDO. The library's UndoMode also
     * offers MULTI_UNDO and COLLAPSED_UNDO, which change how several pending undos are shown.
     */
    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        listView.setOnTouchListener(this);

        LinearLayout bar = new LinearLayout(listView.getContext());
        bar.setBackgroundColor(0xee222222);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        undoText = new TextView(listView.getContext());
        undoText.setTextColor(Color.WHITE);
        undoText.setPadding(20, 0, 20, 0);
        Button undo = new Button(listView.getContext());
        undo.setText("Undo");
        undo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Undoable undoable = pending;
                pending = null;
                undoPopup.dismiss();
                SwipeDismissList.this.listView.removeCallbacks(discardPending);
                undoable.undo();
            }
        });
        bar.addView(undoText);
        bar.addView(undo);
        undoPopup = new PopupWindow(bar, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downView = null;
            swiping = false;
            if (!enabled) {
                return false;
            }
            downPosition = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
            if (downPosition != AbsListView.INVALID_POSITION && callback.canDismiss(listView, downPosition)) {
                downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                downX = ev.getX();
                downY = ev.getY();
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (downView == null) {
                return false;
            }
            float dx = ev.getX() - downX;
            if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
                swiping = true;
                listView.requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                downView.setTranslationX(dx);
                downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / listView.getWidth()));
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
            // Only the distance decides here, with no velocity tracking. The library's listener
            // also dismisses a fast sideways fling that has not yet travelled the distance
            // threshold.
            boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(moved) > listView.getWidth() / 3f;
            downView = null;
            swiping = false;
            if (!dismiss) {
                row.animate().translationX(0).alpha(1).setDuration(200).setListener(null);
                return true;
            }
            row.animate().translationX(moved > 0 ? listView.getWidth() : -listView.getWidth()).alpha(0)
                    .setDuration(200).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            // The row is put back in place and onDismiss runs at once. The library
                            // first animates the dismissed row's height down to zero and only then
                            // calls onDismiss.
                            row.animate().setListener(null);
                            row.setTranslationX(0);
                            row.setAlpha(1);
                            offerUndo(callback.onDismiss(listView, position));
                        }
                    });
            return true;
        }
        return false;
    }

    private void offerUndo(Undoable undoable) {
        discardUndo();
        pending = undoable;
        undoText.setText(undoable.getTitle());
        undoPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
        listView.postDelayed(discardPending, 5000);
    }

    private void discardUndo() {
        listView.removeCallbacks(discardPending);
        if (pending != null) {
            pending.discard();
            pending = null;
        }
        if (undoPopup.isShowing()) {
            undoPopup.dismiss();
        }
    }
}
