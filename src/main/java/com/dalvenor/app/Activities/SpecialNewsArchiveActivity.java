/*
 * Archive version of the special-news screen that fetches "get/special_news_archive" and shows the
 * results in the same kind of list. A loading row is added as a list footer; it is shown when a
 * request starts and made invisible when the request finishes. A full-area spinner appears only if
 * nothing has loaded within 300 ms. Valid responses are appended to newsItems. Invalid responses
 * are requested again at once, and failures are retried after 300 ms while the activity is alive.
 * Tapping a news row opens SpecialNewsDetailsActivity, and taps on the footer are ignored.
 */
package com.dalvenor.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.NewsDetail.NewsAdapter;
import com.dalvenor.app.NewsDetail.NewsDetailModel;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.ParallaxScoldListView;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.ui.LoadingHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.WeakHashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SpecialNewsArchiveActivity extends BaseActivity {

    public ToolbarBuilder toolbar;
    protected ParallaxScoldListView newsList;
    public NewsAdapter adapter;
    ArrayList<NewsDetailModel> newsItems = new ArrayList<NewsDetailModel>();
    View progressView;
    /**
     * The loading row under the list, shown during each request; between requests it is invisible
     * rather than removed.
     */
    View footerView;
    public ViewGroup container;
    Tracker mTracker;
    private String category;
    /**
     * setupToolbar replaces this with category, which holds the same text.
     */
    String title = "آرشیو خبر ویژه";

    @Override
    public void onCreate (Bundle savedInstanceState) {

        //START GOOGLE-ANALYTICS
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getTracker();
        //END GOOGLE-ANALYTICS

        super.onCreate(savedInstanceState);

        setContentView(R.layout.special_news_activity);

        // The order matters: setupToolbar reads category and mTracker, and loadNews needs the
        // views set up by setupList.
        setCategory(title);
        setupToolbar();
        setupList();
        showList();
        loadNews();
    }
    private void setupList() {
        newsList = (ParallaxScoldListView) findViewById(R.id.news_list);
        container = (ViewGroup) findViewById(R.id.container);
        progressView = findViewById(R.id.progress);
        // The inflater comes from the application context, and the footer is inflated without a
        // parent, so its list layout params are set explicitly below.
        LayoutInflater li = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = li.inflate(R.layout.loading_mini, null);
        // The height is 48 dp converted to pixels; ListView children need
        // AbsListView.LayoutParams.
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(48.0F)));

        adapter = new NewsAdapter(SpecialNewsArchiveActivity.this, newsItems);
        // Added before setAdapter, because older Android versions reject addFooterView once an
        // adapter is set.
        newsList.addFooterView(footerView);
        newsList.setFooterDividersEnabled(false);
        newsList.setAdapter(adapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the loading footer under the news opens nothing
                if (position >= adapter.items.size())
                    return;
                Intent intent = new Intent(getBaseContext(), SpecialNewsDetailsActivity.class);
                intent.putExtra("id", adapter.items.get(position).getId());
                intent.putExtra("type", adapter.items.get(position).getType());
                intent.putExtra("title", adapter.items.get(position).getTitle());
                intent.putExtra("img", adapter.items.get(position).getImage());
                intent.putExtra("source", adapter.items.get(position).getSource());
                intent.putExtra("date", adapter.items.get(position).getDate());
                startActivity(intent);
            }
        });
    }

    private void setupToolbar() {
        toolbar = new ToolbarBuilder();
        title = category;

        toolbar.setTitle(title);
        mTracker.setScreenName(title);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The only toolbar button here is close; this screen has no archive button.
        toolbar.setCloseButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });




    }


    public void setCategory(String category) {
        this.category = category;
    }


    @Override
    public void onBackPressed() {
        if (toolbar.isExpanded()) {
            toolbar.collapse();
        } else super.onBackPressed();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName(title);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {

        newsList.setAdapter(null);
        super.onDestroy();

    }

    void addNews(ArrayList<NewsDetailModel> news) {
        // The first successful load hides the initial progress view; later loads append to the
        // list.
        progressView.setVisibility(View.GONE);
        newsItems.addAll(news);
        adapter.notifyDataSetChanged();
    }

    void showList() {
        newsList.setVisibility(View.VISIBLE);
    }

    void loadNews() {

        WeakHashMap<String, String> httpParams = new WeakHashMap<String, String>();

        apiClient.request("get/special_news_archive", httpParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (newsItems.isEmpty())
                            LoadingHelper.show(container, LoadingHelper.STYLE_SMALL);
                    }
                }, 300);

                // Shown at once, unlike the delayed full-area spinner above.
                footerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // INVISIBLE hides the footer but keeps its 48 dp row in the list.
                footerView.setVisibility(View.INVISIBLE);

                try {
                    String response = new String(responseBody, "UTF-8");
                    if (NewsParser.isValidResponse(response)) {
                        LoadingHelper.hide(container);
                        ArrayList<NewsDetailModel> news = NewsParser.parseNews(response);
                        addNews(news);
                    } else {
                        // invalid response: request again
                        loadNews();
                    }
                } catch (UnsupportedEncodingException e) {
                    // Not reached for UTF-8, which Java always supports.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // a closed screen asks no more
                        if (!isDestroyed())
                            loadNews();
                    }
                }, 300);
                // Hidden while the retry waits; the next onStart shows it again.
                footerView.setVisibility(View.INVISIBLE);
            }
        });
    }
}
