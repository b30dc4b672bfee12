/*
 * Shows the newspapers passed from the grid as full-screen pages, starting at the tapped position,
 * on top of the photo viewer it extends. onCreate reads the list and start position from the
 * intent extras. It adds one image URL per newspaper in list order, so page indices match list
 * indices. It also registers a page listener that updates the title, share subject and
 * description. The share button and pager are set up after that, and the start page is shown last.
 */
package com.dalvenor.app.Newspaper;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.PhotoView.PhotoViewActivity;
import com.dalvenor.app.Model.NewspaperItem;

import java.util.ArrayList;

public class NewspapersPhotoActivity extends PhotoViewActivity {
    ArrayList<NewspaperItem> newspapers;
    Tracker tracker;
    final String title = "تصاویر روزنامه‌ها";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        newspapers = (ArrayList<NewspaperItem>) bundle.getSerializable("data");

        int position = bundle.getInt("position");

        for (NewspaperItem item : newspapers) {
            addImageUrl(item.getImage());
        }

        setListener(new PhotoViewActivity.PageListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(newspapers.get(position).getTitle());
                // The subject joins a fixed prefix, the title, " - " and the description. For
                // example, title X and description Y give the prefix followed by "X - Y".
                setShareSubject("روزنامه " + newspapers.get(position).getTitle() + " - " +newspapers.get(position).getDescription());
                showDescription(newspapers.get(position).getDescription());
            }
        });

        setupShareButton();
        setupPager();
        showPage(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
