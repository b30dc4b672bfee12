/*
 * Reply handler that fills the most-donated view with one "name: amount" line per donor. A failed
 * request leaves the view unchanged.
 */
package com.dalvenor.app.Activities;

import org.json.JSONArray;
import org.json.JSONObject;

/** The biggest donors: {"donors": [{"name", "amount"}]}, one a line. */
class MostDonatedCallback extends ReplyCallback {
    private final DonationActivity activity;

    MostDonatedCallback(DonationActivity activity) {
        this.activity = activity;
    }

    @Override
    void done(JSONObject reply) {
        StringBuilder text = new StringBuilder();
        JSONArray donors = reply.optJSONArray("donors");
        // A missing donors array ends the loop at once and sets empty text. A separator goes
        // before every line but the first, so two donors give "A: 5\nB: 3" with no trailing
        // newline.
        for (int i = 0; donors != null && i < donors.length(); i++)
            text.append(i == 0 ? "" : "\n").append(donors.optJSONObject(i).optString("name")).append(": ")
                    .append(donors.optJSONObject(i).optString("amount"));
        activity.mostDonated.setText(text);
    }

    @Override
    void failed(String message) {
    }
}
