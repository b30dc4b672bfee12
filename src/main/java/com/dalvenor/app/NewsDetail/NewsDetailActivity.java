/*
 * Turns either kind of intent into the map that NewsDetailFragment takes. It titles the toolbar
 * with a close button and adds the fragment to the frame once.
 */
package com.dalvenor.app.NewsDetail;

import android.os.Bundle;
import android.view.View;

import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.news_detail.NewsDetailFragment;

import java.util.HashMap;

/**
 * The newer detail screen: the older detail (news_detail.NewsDetailFragment) of the news that the
 * newer screens pass as a Parcelable "newsItem", or that the older ones name by the extras "id",
 * "title", "time" and "taxonomy_name".
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_replacer);
        super.onCreate(savedInstanceState);
        // Both branches fill the same keys: id, title, time, taxonomyName and newsType.
        HashMap<String, String> item = new HashMap<String, String>();
        NewsItem news = getIntent().getParcelableExtra("newsItem");
        if (news != null) {
            item.put("id", news.getId());
            item.put("title", news.getTitle());
            item.put("time", news.getFormattedDate());
            // The source goes under "taxonomyName", while the older extra is named
            // "taxonomy_name".
            item.put("taxonomyName", news.getSource());
            item.put("newsType", news.getType());
        } else {
            // extras is inherited from BaseActivity and is read only after super.onCreate above.
            item.put("id", extras.getString("id"));
            item.put("title", extras.getString("title"));
            item.put("time", extras.getString("time"));
            item.put("taxonomyName", extras.getString("taxonomy_name"));
            // The older extras carry no type, so newsType is empty.
            item.put("newsType", "");
        }
        ToolbarBuilder toolbar = new ToolbarBuilder();
        toolbar.setTitle(item.get("title"));
        toolbar.setCloseButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // After a recreation the fragment manager restores the earlier fragment, so a fragment is
        // added only on first creation.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, new NewsDetailFragment(item, 0)).commit();
    }
}
