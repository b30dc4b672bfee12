/*
 * Drives the whole loading cycle of the poll. containerLayout shows the full loading state when
 * the request starts, and a parsed poll clears it and shows options or results. A parse result of
 * null goes down the failure path. The error view's retry calls loadPoll, which starts the same
 * cycle again.
 */
package com.dalvenor.app.Poll;

import com.dalvenor.app.Model.PollData;
import com.dalvenor.app.R;
import com.dalvenor.app.ui.LoadingHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/** The poll from get/poll: its options, or its results once the user has voted. */
class PollResponseCallback extends AsyncHttpResponseHandler {
    private final PollActivity activity;

    PollResponseCallback(PollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        LoadingHelper.showLoading(activity.containerLayout, LoadingHelper.STYLE_FULL);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        PollData poll = PollData.parse(new String(response, StandardCharsets.UTF_8));
        if (poll == null) {
            // A reply that PollData.parse turns into null is shown like a failed connection, with
            // retry.
            onFailure(statusCode, headers, response, null);
            return;
        }
        // The loading overlay is hidden before showPoll or showResults fills the layout.
        LoadingHelper.hide(activity.containerLayout);
        if (poll.getUserVote().isEmpty())
            activity.showPoll(poll);
        else
            activity.showResults(poll);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        LoadingHelper.showError(activity.containerLayout, LoadingHelper.STYLE_FULL,
                activity.getString(R.string.loading_data_failed_with_retry), new LoadingHelper.RetryListener() {
                    @Override
                    public void onRetry() {
                        // The retry issues a new request, and its onStart shows the loading state
                        // again.
                        activity.loadPoll();
                    }
                });
    }
}
