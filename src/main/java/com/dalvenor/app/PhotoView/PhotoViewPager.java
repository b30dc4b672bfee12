package com.dalvenor.app.PhotoView;

import android.content.Context;

import com.dalvenor.app.news_detail.images.HackyViewPager;

/** The pager of the photo screens: the older photo viewer's pager of zoomable photos. */
public class PhotoViewPager extends HackyViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }
}
