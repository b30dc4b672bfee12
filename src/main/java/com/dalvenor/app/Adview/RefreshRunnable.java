/*
 * Reloads the banner's web view with a fresh ad URL sized to the banner's width, height and screen
 * density. It then reposts itself on the banner's handler, so one post keeps refreshing every
 * minute.
 */
package com.dalvenor.app.Adview;

import com.calrazo.ads.AdsManager;

/** Loads a new banner from the ad network, and again every minute. */
class RefreshRunnable implements Runnable {
    /**
     * 60 * 1000 ms is 60,000 ms, one minute.
     */
    static final long INTERVAL = 60 * 1000;
    private final BannerView banner;

    RefreshRunnable(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        AdsManager ads = new AdsManager(banner.getContext());
        ads.setDensity(banner.getResources().getDisplayMetrics().density);
        ads.setWidthHeight(banner.getWidth(), banner.getHeight());
        // Reset before loading so the web client counts the new page as loaded unless this load
        // reports an error.
        banner.failed = false;
        banner.loadUrl(ads.getURL());
        // Stopping the refresh needs this runnable removed from the handler's pending callbacks.
        banner.handler.postDelayed(this, INTERVAL);
    }
}
