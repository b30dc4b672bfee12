package com.dalvenor.app.NewsList;

import android.view.View;

/** After the download: closes the screen, back to the list to read; its news are in the cache. */
class StartReadingClickListener implements View.OnClickListener {
    private final DownloadNewsActivity activity;

    StartReadingClickListener(DownloadNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
