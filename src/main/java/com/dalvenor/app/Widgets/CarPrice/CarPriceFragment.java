/*
 * Configures the shared WidgetFragment with "car_price", and inherits everything else.
 */
package com.dalvenor.app.Widgets.CarPrice;

import com.dalvenor.app.Widgets.WidgetFragment;

public class CarPriceFragment extends WidgetFragment {
    public CarPriceFragment() {
        super("car_price");
    }
}
