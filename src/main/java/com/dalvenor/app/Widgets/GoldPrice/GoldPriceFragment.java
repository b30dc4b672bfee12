/*
 * Shows the gold_price widget through WidgetFragment's loading and row layout.
 */
package com.dalvenor.app.Widgets.GoldPrice;

import com.dalvenor.app.Widgets.WidgetFragment;

public class GoldPriceFragment extends WidgetFragment {
    public GoldPriceFragment() {
        super("gold_price");
    }
}
