/*
 * Configures the shared WidgetFragment with "box_office", and inherits everything else.
 */
package com.dalvenor.app.Widgets.BoxOffice;

import com.dalvenor.app.Widgets.WidgetFragment;

public class BoxOfficeFragment extends WidgetFragment {
    public BoxOfficeFragment() {
        super("box_office");
    }
}
