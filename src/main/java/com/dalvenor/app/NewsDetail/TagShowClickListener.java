/*
 * On tap, opens the tag removal screen with the item id and the title read from the editor's
 * extras. The bundle is held, so the title is the one it holds at tap time.
 */
package com.dalvenor.app.NewsDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Opens the tag removal screen for the item the editor shows. */
class TagShowClickListener implements View.OnClickListener {
    private final NewsDetailEditActivity activity;
    private final Bundle extras;
    private final String id;

    TagShowClickListener(NewsDetailEditActivity activity, Bundle extras, String id) {
        this.activity = activity;
        this.extras = extras;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, NewsDetailTagRemovationActivity.class)
                .putExtra("id", id).putExtra("title", extras.getString("title")));
    }
}
