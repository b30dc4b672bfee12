/*
 * On tap, asks the tag removal screen to remove the tag with the "remove" action for the news id
 * given at construction.
 */
package com.dalvenor.app.NewsDetail;

import android.view.View;

/** Removes the tag through admin/remove/<id>. */
class RemoveClickListener implements View.OnClickListener {
    private final NewsDetailTagRemovationActivity activity;
    private final String newsId;

    RemoveClickListener(NewsDetailTagRemovationActivity activity, String newsId) {
        this.activity = activity;
        this.newsId = newsId;
    }

    @Override
    public void onClick(View v) {
        activity.removeTag("remove", newsId);
    }
}
