/*
 * Shows the browse categories as tabs in a ViewPager. onCreate reports a screen view, attaches the
 * TabPageIndicator to the pager through an empty placeholder adapter, builds the toolbar and then
 * calls loadCategories. The request shows a full-screen loader. A valid response is parsed into
 * categories, and setupPager swaps in a BrowsePagesAdapter and selects the last tab. Invalid data
 * or a network failure shows an error whose retry listener hides it and repeats the request, and
 * onResume sends the screen view again.
 */
package com.dalvenor.app.Browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Dashboard.DashboardController;
import com.dalvenor.app.Dashboard.DashboardSetupActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.base.ToolbarHelper;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.DashboardItem;
import com.dalvenor.app.ui.LoadingHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class BrowseActivity extends BaseActivity {

    /**
     * Used as the tracked screen name in both onCreate and onResume.
     */
    final String title = "فهرست نمایی";
    Tracker tracker;
    private ArrayList<HashMap<String, String>> categories;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * The error view is hidden first because the new request's onStart puts up the loader in the
     * same container.
     */
    private LoadingHelper.RetryListener retryListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            LoadingHelper.hide(contentContainer);
            loadCategories();
        }
    };
    private DashboardController dashboardController;

    /**
     * The body is decoded as UTF-8 before the loader is hidden; if decoding throws, the exception
     * is only printed and the loader stays up.
     */
    private void loadCategories() {
        apiClient.request("browse/categories", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LoadingHelper.showLoading(contentContainer, LoadingHelper.STYLE_FULL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String data = new String(responseBody, "UTF-8");
                    LoadingHelper.hide(contentContainer);
                    if (NewsParser.isValid(data)) {
                        // categories must be set before setupPager, which reads it for both the
                        // adapter and the selected tab.
                        categories = NewsParser.parseCategories(data);
                        setupPager();
                    } else {
                        LoadingHelper.showError(contentContainer, LoadingHelper.STYLE_FULL, getString(R.string.loading_data_failed_with_retry), retryListener);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LoadingHelper.showError(contentContainer, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryListener);
            }
        });
    }

    /**
     * notifyDataSetChanged makes the indicator rebuild its tabs from the new adapter. The last tab
     * is then selected, e.g. 4 categories select item 3.
     */
    private void setupPager() {
        BrowsePagesAdapter adapter = new BrowsePagesAdapter(getSupportFragmentManager(), categories);
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);
        tabIndicator.notifyDataSetChanged();
        tabIndicator.setCurrentItem(categories.size()-1);
    }


    /**
     * The controller is cleared first so a repeated load replaces the items instead of appending
     * duplicates.
     */
    @Override
    public void onDashboardItemsLoaded(ArrayList<DashboardItem> items) {
        dashboardController.clear();
        dashboardController.addItems(items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The shared tracker comes from the application, which must have finished onCreate.
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.browse);
        super.onCreate(savedInstanceState);

        dashboardController = new DashboardController(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The zero-page placeholder gives the pager an adapter before data arrives, since
        // TabPageIndicator.setViewPager refuses a pager without one.
        viewPager.setAdapter(new BrowsePagerAdapter(getSupportFragmentManager()));

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);

        ToolbarHelper.ToolbarBuilder toolbar = new ToolbarHelper.ToolbarBuilder();
        toolbar.setTitle("فهرست نمایی");
        toolbar.setLeftButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        // The right toolbar button opens DashboardSetupActivity on top of this screen.
        toolbar.setRightButton(R.drawable.ic_action_sort, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BrowseActivity.this, DashboardSetupActivity.class);
                startActivity(i);
            }
        });

        // Runs last so the pager and indicator are already bound when the response arrives.
        loadCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch both onCreate and this method run, so two screen views are sent for a
        // single open.
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reports zero pages, so getItem is never called; it only lets the indicator attach before the
     * categories load.
     */
    private class BrowsePagerAdapter extends FragmentPagerAdapter {

        BrowsePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 0;
        }
    }
}
