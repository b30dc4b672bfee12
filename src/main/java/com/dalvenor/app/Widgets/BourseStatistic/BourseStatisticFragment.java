/*
 * Configures the shared WidgetFragment with "bourse", and all behavior is inherited.
 */
package com.dalvenor.app.Widgets.BourseStatistic;

import com.dalvenor.app.Widgets.WidgetFragment;

public class BourseStatisticFragment extends WidgetFragment {
    public BourseStatisticFragment() {
        super("bourse");
    }
}
