/*
 * On tap, asks the editor to remove the tag with the "remove_exclude" action for the id given at
 * construction.
 */
package com.dalvenor.app.NewsDetail;

import android.view.View;

/** Removes the tag through admin/remove_exclude/<id>. */
class TagRemoveExcludeClickListener implements View.OnClickListener {
    private final NewsDetailEditActivity activity;
    private final String id;

    TagRemoveExcludeClickListener(NewsDetailEditActivity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        activity.removeTag("remove_exclude", id);
    }
}
