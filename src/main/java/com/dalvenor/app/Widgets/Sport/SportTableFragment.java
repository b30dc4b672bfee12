/*
 * Shows the sport_table widget through WidgetFragment's loading and row layout.
 */
package com.dalvenor.app.Widgets.Sport;

import com.dalvenor.app.Widgets.WidgetFragment;

public class SportTableFragment extends WidgetFragment {
    public SportTableFragment() {
        super("sport_table");
    }
}
