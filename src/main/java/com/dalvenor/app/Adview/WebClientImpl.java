/*
 * Web client for the banner. It records in the banner's flags whether the current page finished
 * without error, and sends every link navigation to an outside app instead of the banner.
 */
package com.dalvenor.app.Adview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The banner's page: loaded or failed, and a link in it opens outside the app. */
class WebClientImpl extends WebViewClient {
    private final BannerView banner;

    WebClientImpl(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // failed is checked so an error reported during this load keeps loaded false.
        banner.loaded = !banner.failed;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // failed stays true until the next refresh resets it before loading.
        banner.failed = true;
        banner.loaded = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returning true stops the web view from loading the link itself, even when no app could
        // open it.
        return true;
    }
}
