package com.dalvenor.app.Adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

/** What the banner's page may ask of the app (as window.android): open a link, or close the banner. */
class JsBridge {
    private final BannerView banner;
    private final Context context;

    JsBridge(BannerView banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    @JavascriptInterface
    public void open(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @JavascriptInterface
    public void close() {
        banner.post(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(View.GONE);
            }
        });
    }
}
