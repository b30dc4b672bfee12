/*
 * Shows a grid of newspapers fetched from the server and opens a swipeable photo view at the
 * tapped one. onCreate records a screen view, sets the layout, finds the grid and date views and
 * starts loadNewspapers. A successful response fills the newspapers list, the date text and the
 * two static image cache keys, and then showNewspapers binds the grid. Failures show a full-screen
 * retry that hides the overlay and loads again.
 */
package com.dalvenor.app.Newspaper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.Model.NewspaperItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class NewspapersActivity extends BaseActivity {
    private TextView dateView;
    private ArrayList<NewspaperItem> newspapers;
    /**
     * These keys are public static, so they are shared with other classes. They hold these initial
     * values until a successful load replaces them with the values the server sends.
     */
    public static String thumbImageCacheKey = "newspaper_thumb";
    public static String largeImageCacheKey = "newspaper_large";
    private GridView list;

    /**
     * Both failure paths share this listener. A retry hides the current overlay before loading
     * again, and onStart then shows a fresh loading overlay.
     */
    private LoadingHelper.RetryListener retryListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            LoadingHelper.hide(rootView);
            loadNewspapers();
        }
    };

    /**
     * Set in onDestroy and checked on success, so a response that arrives after the screen is gone
     * does not fill the list or the views.
     */
    private boolean cancelled = false;
    private void setDateText(String str) {
        dateView.setText(NumberFormatter.localize(str));
    }
    private void loadNewspapers() {
        HashMap<String, String> params = new HashMap<String, String>();
        apiClient.get("get/newspapers", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before the request is started
                LoadingHelper.show(rootView, LoadingHelper.STYLE_FULL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded as UTF-8 before any parsing.
                try {
                    // called when the request succeeds
                    String response = new String(responseBody, "UTF-8");

                    // The overlay is hidden before the success check, so both the list path and
                    // the retry path start from a bare screen.
                    LoadingHelper.hide(rootView);
                    // A response counts as failed when NewsParser.isSuccess rejects it, even with
                    // a good HTTP status. In that case the data-failure retry message is shown
                    // rather than the connection one.
                    if (NewsParser.isSuccess(response)) {
                        if (!cancelled) {
                            newspapers = NewsParser.parseNewspapers(response);
                            HashMap<String, String> dateInfo = NewsParser.parseDateInfo(response);

                            setDateText(dateInfo.get("current_date"));
                            thumbImageCacheKey = dateInfo.get("thumb_imagecache");
                            largeImageCacheKey = dateInfo.get("large_imagecache");
                            showNewspapers();
                        }
                    } else {
                        LoadingHelper.showRetry(rootView, LoadingHelper.STYLE_FULL, getString(R.string.loading_data_failed_with_retry), retryListener);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when the request fails
                LoadingHelper.showRetry(rootView, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryListener);
            }
        });
    }

    private void showNewspapers() {
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://newspaper-partner.example"));
                startActivity(intent);
            }
        });
        // The grid adapter and the photo screen get the same newspapers list, so a tapped grid
        // position is also the index of the page to open.
        final NewspaperAdapter adaptor = new NewspaperAdapter(this, newspapers);
        list.setAdapter(adaptor);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewspapersActivity.this, NewspapersPhotoActivity.class);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("data", newspapers);
                startActivity(intent);
            }
        });
    }

    /**
     * The same title labels both the toolbar and the analytics screen views.
     */
    final String title = "روزنامه‌ها";
    Tracker tracker;

    private void setupActionBar() {
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder();
        toolbarBuilder.setTitle(title);

        // The toolbar's navigation button closes the screen through close().
        toolbarBuilder.setNavigationButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
        // The layout is set before super.onCreate and the views are looked up after it.
        // loadNewspapers comes last because its callbacks use list and dateView.
        setContentView(R.layout.newspapers_grid);
        super.onCreate(savedInstanceState);
        list = (GridView) findViewById(R.id.newspapers_grid);
        dateView = (TextView) findViewById(R.id.date);
        setupActionBar();
        loadNewspapers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, which includes the first resume right after
        // onCreate.
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    protected void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
