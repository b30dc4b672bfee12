/*
 * Shows a small loading state over contentWrapper while the vote request runs, and hides it on
 * every outcome. A reply that NewsParser marks successful is parsed as a poll and shown as
 * results. Otherwise, the server's "message" text is shown as a long toast. A network failure
 * shows the retry text, but nothing is retried automatically.
 */
package com.dalvenor.app.Poll;

import android.widget.Toast;

import com.dalvenor.app.Model.PollData;
import com.dalvenor.app.R;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.utilities.XMLParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/** The reply of set/poll: the results with the user's vote, or the server's refusal. */
class VoteResponseCallback extends AsyncHttpResponseHandler {
    private final PollActivity activity;

    VoteResponseCallback(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        LoadingHelper.showLoading(activity.contentWrapper, LoadingHelper.STYLE_SMALL);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        // The loading state is hidden first, so both branches leave the content uncovered.
        LoadingHelper.hide(activity.contentWrapper);
        String xml = new String(response, StandardCharsets.UTF_8);
        if (NewsParser.isSuccessful(xml)) {
            activity.showResults(PollData.parse(xml));
        } else {
            XMLParser parser = new XMLParser();
            // The message is the "message" value read under the root element of the reply
            // document.
            Toast.makeText(activity, parser.getValue(parser.getDomElement(xml).getDocumentElement(), "message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        LoadingHelper.hide(activity.contentWrapper);
        Toast.makeText(activity, R.string.connection_failed_retry, Toast.LENGTH_LONG).show();
    }
}
