/*
 * Shows the weather widget through WidgetFragment's loading and row layout.
 */
package com.dalvenor.app.Widgets.Weather;

import com.dalvenor.app.Widgets.WidgetFragment;

public class WeatherFragment extends WidgetFragment {
    public WeatherFragment() {
        super("weather");
    }
}
