package com.dalvenor.app.Activities;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JSON reply of the purchase requests, {"status": "ok" | "error", "message": ...}: done gets
 * it when its status is ok, failed gets the message otherwise.
 */
abstract class ReplyCallback extends JsonHttpResponseHandler {
    static final String CONNECTION_FAILED = "ارتباط با سرور برقرار نشد.";

    abstract void done(JSONObject reply);

    abstract void failed(String message);

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject reply) {
        if ("ok".equals(reply.optString("status")))
            done(reply);
        else
            failed(reply.optString("message", CONNECTION_FAILED));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject reply) {
        failed(reply == null ? CONNECTION_FAILED : reply.optString("message", CONNECTION_FAILED));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String reply, Throwable error) {
        failed(CONNECTION_FAILED);
    }
}
