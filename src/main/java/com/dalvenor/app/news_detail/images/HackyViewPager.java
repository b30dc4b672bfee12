package com.dalvenor.app.news_detail.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/** A pager of zoomable photos: a pinch inside a photo can make the pager's touch handling throw. */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
