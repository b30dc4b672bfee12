package com.dalvenor.app.Dashboard;

import android.app.Activity;

/** The dashboard's menu of a screen; the newer screens show none, so it only keeps its screen. */
public class DashboardMenu {
    private final Activity activity;

    public DashboardMenu(Activity activity) {
        this.activity = activity;
    }
}
