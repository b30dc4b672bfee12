/*
 * Shows an ad's title and description text, reusing the news detail setup from its parent class,
 * with share and save actions kept off the action bar.
 */
package com.dalvenor.app.news_detail;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.utilities.Utilities;

/**
 * Ads Detail Activity
 * Show ads information in this activity.
 */

public class AdsDetailActivity extends NewsDetailActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_detail);

        try {
            actionBar.removeActionAt(1);
            actionBar.removeActionAt(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String description = getIntent().getExtras().getString("description");

        // Called after this activity's own layout is set. The parent's onCreate skipped its setup
        // when this class invoked it, so setup runs here once, against the ads layout, and with
        // inAds set.
        prepareNewsDetail();

        TextView newsTitle    = (TextView) findViewById(R.id.news_detail_title);
        newsTitle.setText(newsTitleValue);

        TextView newsDescription    = (TextView) findViewById(R.id.news_description);
        newsDescription.setTypeface(Utilities.getFont(this, "yekan"));
        newsDescription.setText(description);
    }
}
