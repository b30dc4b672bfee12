package com.dalvenor.app.network;

import org.json.JSONObject;

/** Gets the JSON object that a request answered, or null when it failed. */
public interface Callback {
    void receive(JSONObject result);
}
