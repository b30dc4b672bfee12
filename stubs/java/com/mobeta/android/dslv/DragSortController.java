// Stand-in for DragSortListView's DragSortController (com.mobeta.android.dslv), which no registry
// serves: the list's touch listener. A touch going down on a row's drag handle starts a drag that
// follows the finger and drops where it is lifted; a tap on a row's remove view removes that row.
// Written from the app's callers only.
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int CLICK_REMOVE = 2;

    private final DragSortListView list;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int removeMode;
    private int removePos = -1;

    public DragSortController(DragSortListView list) {
        this.list = list;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    // True when (x, y) in list coordinates lies on the view with the given id inside the row at
    // the given position (id 0: anywhere on the row).
    private boolean hits(int position, int id, int x, int y) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View part = row == null || id == 0 ? row : row.findViewById(id);
        if (part == null) {
            return false;
        }
        Rect rect = new Rect(0, 0, part.getWidth(), part.getHeight());
        list.offsetDescendantRectToMyCoords(part, rect);
        return rect.contains(x, y);
    }

    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            int position = list.pointToPosition(x, y);
            if (position == DragSortListView.INVALID_POSITION) {
                return false;
            }
            removePos = removeEnabled && removeMode == CLICK_REMOVE && clickRemoveId != 0
                    && hits(position, clickRemoveId, x, y) ? position : -1;
            if (removePos < 0 && sortEnabled && dragInitMode == ON_DOWN && hits(position, dragHandleId, x, y)) {
                list.startDrag(position, y);
            }
            return list.isDragging() || removePos >= 0;
        case MotionEvent.ACTION_MOVE:
            if (list.isDragging()) {
                list.dragTo(y);
                return true;
            }
            return removePos >= 0;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
            if (list.isDragging()) {
                list.stopDrag(y, up);
                return true;
            }
            if (removePos >= 0) {
                if (up && hits(removePos, clickRemoveId, x, y)) {
                    list.removeItem(removePos);
                }
                removePos = -1;
                return true;
            }
            return false;
        }
        return false;
    }

    public void onCreateFloatView(View row) {
        row.setAlpha(0.7f);
    }

    public void onDestroyFloatView(View row) {
        row.setAlpha(1f);
    }
}
