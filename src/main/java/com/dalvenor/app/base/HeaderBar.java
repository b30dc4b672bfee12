package com.dalvenor.app.base;

import android.app.Activity;
import android.view.View;

/** The title bar of a newer screen, for the screens that set it up by this name. */
public class HeaderBar {
    private final ToolbarHelper.ToolbarBuilder toolbar;

    public HeaderBar(Activity activity) {
        toolbar = ((ToolbarHelper) activity).new ToolbarBuilder();
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void addAction(int icon, View.OnClickListener listener) {
        toolbar.addAction(icon, listener);
    }
}
