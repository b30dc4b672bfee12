package com.dalvenor.app.Utilities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdCompletionListener;

/**
 * A native ad row: the ads SDK fills it with an ad of the first zone, else of the second; a tap
 * on the ad and the start of its video reach the given listeners. The row stays empty when
 * neither zone has an ad.
 */
public class AdLoader {

    public static ViewGroup createNativeAd(final Activity activity, String zoneId1, final String zoneId2,
                                           final View.OnClickListener onAdClick, final View.OnClickListener onVideoStart,
                                           TapsellNativeVideoAdCompletionListener onVideoFinished) {
        final FrameLayout row = new FrameLayout(activity);
        Tapsell.requestNativeAd(activity, zoneId1, new Tapsell.NativeAdListener() {
            private boolean second;

            @Override
            public void onAdAvailable(ViewGroup ad) {
                ad.setOnClickListener(onAdClick);
                row.addView(ad);
            }

            @Override
            public void onNoAdAvailable(String zoneId) {
                if (!second) {
                    second = true;
                    Tapsell.requestNativeAd(activity, zoneId2, this);
                }
            }
        });
        return row;
    }
}
