/*
 * Each tap hides the button and calls loadPage with the current listParams. A failed page makes
 * the button visible again.
 */
package com.dalvenor.app.NewsList;

import android.view.View;

/** Starts the download with the list's current page. */
class StartDownloadClickListener implements View.OnClickListener {
    private final DownloadNewsActivity activity;

    StartDownloadClickListener(DownloadNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startDownloadButton.setVisibility(View.GONE);
        activity.loadPage();
    }
}
