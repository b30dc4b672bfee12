/*
 * Shows a news item's image gallery in the shared photo viewer. The image URLs, start position and
 * optional title come from intent extras. Each URL is added, then the pager is built, the start
 * page is shown and sharing is set up. The analytics screen view is sent on create and on each
 * resume.
 */
package com.dalvenor.app.NewsDetail;

import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.PhotoView.PhotoViewActivity;

import java.util.ArrayList;

public class NewsGalleryActivity extends PhotoViewActivity {
    final String title = "نمایش گالری خبر";
    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();

        ArrayList<String> images = args.getStringArrayList("images");
        // Bundle.getInt gives 0 when "position" is absent, so the gallery then opens on the first
        // image.
        int currentIndex = args.getInt("position");
        // This local title shadows the field. The analytics calls still use the field's screen
        // name.
        String title = args.getString("title");

        for (String image : images)
            addImageUrl(image);
        if (title != null)
            showTitle(title);

        // The pager is built only after every URL has been added, and showPage runs after the
        // pager exists.
        setupPager();
        showPage(currentIndex);
        setupShareButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
