/*
 * On tap, asks the tag removal screen to remove the tag with the "remove_exclude" action for the
 * news id given at construction.
 */
package com.dalvenor.app.NewsDetail;

import android.view.View;

/** Removes the tag through admin/remove_exclude/<id>. */
class RemoveExcludeClickListener implements View.OnClickListener {
    private final NewsDetailTagRemovationActivity activity;
    private final String newsId;

    RemoveExcludeClickListener(NewsDetailTagRemovationActivity activity, String newsId) {
        this.activity = activity;
        this.newsId = newsId;
    }

    @Override
    public void onClick(View v) {
        activity.removeTag("remove_exclude", newsId);
    }
}
