package com.dalvenor.app.Common;

/** Screen views, under the name some screens use. */
public class ScreenTracker {

    public static void track(String screen) {
        Analytics.trackScreen(screen);
    }
}
