/*
 * Helper shared by the donation and premium screens and the ad-removal buy button. show turns a
 * server product list into buy buttons, offers checks an owned sku against such a list, and buy
 * starts the store purchase flow. Every purchase passes through buy, so each one gets a fresh
 * random payload.
 */
package com.dalvenor.app.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvenor.app.billing.BillingHelper;
import com.dalvenor.app.billing.BillingListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/** The products of a reply ({"products": [{"sku", "title", "price"}]}) as buttons that buy them. */
class ProductButtons {
    static final String NOT_PAID = "پرداخت انجام نشد.";

    static void show(LinearLayout wrapper, JSONObject reply, final BillingHelper billing, final BillingListener listener) {
        // Clearing first means a repeated load, such as after a retry, replaces the buttons
        // instead of adding a second set.
        wrapper.removeAllViews();
        JSONArray products = reply.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            // Final so the click listener made in this iteration buys this product and not the
            // loop's last one.
            final JSONObject product = products.optJSONObject(i);
            Button button = new Button(wrapper.getContext());
            // The label joins title and price, so title "Gold" with price "1000" reads "Gold -
            // 1000".
            button.setText(product.optString("title") + " - " + product.optString("price"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy(billing, product.optString("sku"), listener);
                }
            });
            wrapper.addView(button);
        }
    }

    /** Whether the reply's products hold the sku. */
    static boolean offers(JSONObject reply, String sku) {
        JSONArray products = reply.optJSONArray("products");
        // Without a products array the loop never runs and the result is false; the first exact
        // sku match returns true.
        for (int i = 0; products != null && i < products.length(); i++)
            if (products.optJSONObject(i).optString("sku").equals(sku))
                return true;
        return false;
    }

    /** Buys a product with a new developer payload. */
    static void buy(BillingHelper billing, String sku, BillingListener listener) {
        // A random UUID string is the developer payload, so no two purchase requests share one.
        billing.launchPurchaseFlow(sku, UUID.randomUUID().toString(), listener);
    }
}
