/*
 * Shows a news item's title with two buttons, each wired to its own click listener built from this
 * activity and the item's id. The title and id come from the launching intent's extras. removeTag
 * swaps the buttons for a progress bar and sends an admin request, handing this activity to the
 * response callback.
 */
package com.dalvenor.app.NewsDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;

public class NewsDetailTagRemovationActivity extends BaseActivity {

    private TextView titleView;
    private Button removeButton;
    private Button excludeButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_removation);

        titleView = (TextView) findViewById(R.id.title);
        removeButton = (Button) findViewById(R.id.remove);
        excludeButton = (Button) findViewById(R.id.remove_exclude);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        Bundle bundle = getIntent().getExtras();
        final String newsId = bundle.getString("id");
        String title = bundle.getString("title");
        titleView.setText(title);

        removeButton.setOnClickListener(new RemoveClickListener(this, newsId));

        excludeButton.setOnClickListener(new RemoveExcludeClickListener(this, newsId));
    }

    // Hides the buttons, shows progress and sends the admin request
    final void removeTag(String action, String newsId) {
        // Both buttons are hidden first, so neither can be tapped again while the request is
        // pending.
        removeButton.setVisibility(View.GONE);
        excludeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The path is built as admin/<action>/<newsId>, so action "remove" and id "15" give
        // "admin/remove/15".
        ServerApi.sendRequest("admin/"+action+"/"+newsId, new RemoveTagCallback(this));
    }
}
