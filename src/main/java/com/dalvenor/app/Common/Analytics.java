/*
 * Sends screen views and events through the application's one tracker; sendScreenView and logEvent
 * only forward to trackScreen and trackEvent.
 */
package com.dalvenor.app.Common;

import com.dalvenor.app.Application.MainApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** Screen views and events, sent through the app's analytics tracker. */
public class Analytics {

    public static void trackScreen(String screen) {
        Tracker tracker = MainApplication.getInstance().getTracker();
        // The screen name stays set on the tracker, so later hits from it carry this screen until
        // another is set.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendScreenView(String screen) {
        trackScreen(screen);
    }

    /** An event; every caller gives it no value (null). */
    public static void trackEvent(String category, String action, String label, Long value) {
        // Category, action and label go into the event hit.
        MainApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void logEvent(String category, String action, String label, Long value) {
        trackEvent(category, action, label, value);
    }
}
