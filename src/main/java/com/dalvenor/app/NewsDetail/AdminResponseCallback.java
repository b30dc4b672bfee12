/*
 * Ends an admin request. A reply body is parsed as XML and its message is shown, and a failed
 * request shows a connection error. Both paths run done, which hides the progress view, shows the
 * text in a long toast and finishes the activity when close was set.
 */
package com.dalvenor.app.NewsDetail;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.dalvenor.app.R;
import com.dalvenor.app.utilities.XMLParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.w3c.dom.Document;

import java.nio.charset.StandardCharsets;

/**
 * The reply of an admin request, {@code <result><status/><message/></result>}: the progress goes,
 * the server's message shows, and a screen whose buttons are all used up closes.
 */
class AdminResponseCallback extends AsyncHttpResponseHandler {
    private final Activity activity;
    private final View progress;
    private final boolean close;

    AdminResponseCallback(Activity activity, boolean close) {
        this.activity = activity;
        // Looked up at construction, so the activity's layout must already hold R.id.progress.
        this.progress = activity.findViewById(R.id.progress);
        this.close = close;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        XMLParser parser = new XMLParser();
        Document document = parser.getDomElement(new String(response, StandardCharsets.UTF_8));
        // A body that does not parse shows the generic error text instead of a server message.
        done(document == null ? activity.getString(R.string.error_occurred) : parser.getValue(document.getDocumentElement(), "message"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        done(activity.getString(R.string.connection_error_occurred));
    }

    private void done(String message) {
        progress.setVisibility(View.GONE);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (close)
            activity.finish();
    }
}
