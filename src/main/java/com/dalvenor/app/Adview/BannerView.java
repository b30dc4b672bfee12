/*
 * A WebView set up for banner content. It enables JavaScript, lets scripts open windows, turns on
 * the app cache and hides zoom controls. It uses a WebClientImpl client and, on API 17 and later,
 * exposes a JsBridge to page scripts as "android". Each constructor ends in setup, which posts
 * refreshRunnable on a Handler, so the first refresh runs on a later pass of the creating thread's
 * looper rather than inside the constructor.
 */
package com.dalvenor.app.Adview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerView
        extends WebView {

    private String url = "";
    private Context context;
    private WebViewClient webClient = new WebClientImpl(this);

    public BannerView(Context context) {

        super(context);
        setup(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        WebSettings ws = super.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setJavaScriptEnabled(true);

        ws.setAppCacheEnabled(true);
        // Below API 17 a page could reach every public method through the bridge, not only the annotated ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            super.addJavascriptInterface(new JsBridge(this, this.context), "android");
        setWebViewClient(webClient);
        // handler and refreshRunnable are declared below, but field initializers run right after
        // super() returns, so both exist by now. new Handler() needs a looper on the constructing
        // thread.
        handler.post(refreshRunnable);

    }

    boolean loaded = false;
    boolean failed = false;
    Handler handler = new Handler();
    Runnable refreshRunnable = new RefreshRunnable(this);

}
