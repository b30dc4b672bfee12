package com.dalvenor.app.news_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A web view that zooms by gesture, without the on-screen zoom buttons. */
public class NoZoomControlWebView extends WebView {

	public NoZoomControlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
	}
}
