package com.dalvenor.app.NewsList;

import android.view.View;

/** Cancel of the download screen: closes it, which stops the download. */
class DownloadCancelClickListener implements View.OnClickListener {
    private final DownloadNewsActivity activity;

    DownloadCancelClickListener(DownloadNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
