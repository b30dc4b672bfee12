/*
 * A ListView that turns off the base overscroll handling and carries empty scroll-listener
 * callbacks.
 */
package com.dalvenor.app.Skeleton.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxScoldListView  extends ListView implements AbsListView.OnScrollListener {
 
    public ParallaxScoldListView(Context context) {
        super(context);
    }
 
    public ParallaxScoldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public ParallaxScoldListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    protected boolean  overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
 
        // Returns false without calling the base method, so none of the base overscroll handling
        // runs for any scroll delta.
        return false;
    }
 
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
 
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
