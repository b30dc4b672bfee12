// Stand-in for DragSortListView (com.mobeta.android.dslv), which no registry serves: a ListView
// whose rows can be lifted, moved with the finger and dropped at another place (reported to the
// DropListener) or removed (reported to the RemoveListener). The touch handling that decides when
// to drag or remove is in DragSortController. Written from the app's callers only.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    // Lifts the row being dragged and puts it back when the drag ends.
    public interface FloatViewManager {
        void onCreateFloatView(View row);

        void onDestroyFloatView(View row);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private FloatViewManager floatViewManager;
    private int dragPos = -1;
    private View dragView;
    private int dragStartY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    boolean isDragging() {
        return dragPos >= 0;
    }

    void startDrag(int position, int y) {
        dragView = getChildAt(position - getFirstVisiblePosition());
        if (dragView == null) {
            return;
        }
        dragPos = position;
        dragStartY = y;
        if (floatViewManager != null) {
            floatViewManager.onCreateFloatView(dragView);
        }
    }

    void dragTo(int y) {
        dragView.setTranslationY(y - dragStartY);
    }

    // Ends the drag; when dropped, the row goes to the place of the row under y.
    void stopDrag(int y, boolean drop) {
        int from = dragPos;
        dragPos = -1;
        dragView.setTranslationY(0);
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(dragView);
        }
        dragView = null;
        int to = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (y >= getChildAt(i).getTop()) {
                to = getFirstVisiblePosition() + i;
            }
        }
        to = Math.min(to, getCount() - 1);
        if (drop && to != from && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    void removeItem(int position) {
        if (removeListener != null) {
            removeListener.remove(position);
        }
    }
}
