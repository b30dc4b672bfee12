/*
 * Static helpers used by the newer screens. They give the screen size in pixels from the context's
 * display metrics, convert dp with the system density, find a news by id, check connectivity and
 * give the current time in whole seconds. dpToPx, isOnline, currentTime and getCurrentTimestamp
 * only forward to another method.
 */
package com.dalvenor.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvenor.app.utilities.Utilities;

/** Device, network and time helpers of the newer screens. */
public class AppUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int toPixels(float dp) {
        // Uses the system density rather than the context's. At density 1.5, 15 dp is 22.5 and
        // rounds to 23.
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return toPixels(dp);
    }

    /** The index of the news with the same id in a list, or -1. */
    public static int indexOf(java.util.List<com.dalvenor.app.Model.NewsItem> items, com.dalvenor.app.Model.NewsItem item) {
        // Ids are compared with equals and the first match wins, so a duplicate id later in the
        // list is never returned.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getId().equals(item.getId()))
                return i;
        return -1;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false.
        return network != null && network.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    public static boolean isCafeBazaarInstalled(Context context) {
        return Utilities.isBazaarInstalled(context);
    }

    /** The current time in seconds, as the server counts it. */
    public static long serverTime() {
        // Integer division drops the milliseconds: 12345678 ms gives 12345 s.
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTime() {
        return serverTime();
    }

    public static long getCurrentTimestamp() {
        return serverTime();
    }
}
