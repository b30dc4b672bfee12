/*
 * Shows a paged news list for one id and list type, fetched from get/list/<listType>/<id> with the
 * parameters kept in queryParams. onCreate reads the id, title and action from a deep-link URI or
 * the intent extras, builds the toolbar with an optional term menu and a dashboard add/remove
 * action, wires up the list, and loads the first page behind a full-screen loader. Scrolling near
 * the end calls loadMoreNews, which advances currentPage, appends results through the adapter, and
 * shows progress or a retry in a footer. Row taps skip native ad rows, then open either the item's
 * link or its detail screen. openNewsSection and resetList clear the paging state and reload.
 */
package com.dalvenor.app.NewsList;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Dashboard.DashboardController;
import com.dalvenor.app.NewsDetail.NewsDetailActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.ParallaxScoldListView;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.Widgets.BourseStatistic.BourseStatisticFragment;
import com.dalvenor.app.Widgets.CarPrice.CarPriceFragment;
import com.dalvenor.app.Widgets.GoldPrice.GoldPriceFragment;
import com.dalvenor.app.Widgets.Sport.SportTableFragment;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.dialog.ConfirmDialog;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.model.DashboardItem;
import com.dalvenor.app.Model.NewsItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class NewsListActivity extends BaseActivity {
    /**
     * Default sort. loadNewsList handles an empty first page under "latest" differently from other
     * sorts.
     */
    public static String SORT_LATEST = "latest";
    public static String LIST_TYPE_TERM = "term";
    public static String LIST_TYPE_USER = "user";
    private DashboardController dashboardStore;
    private RelativeLayout footerLayout;
    private NewsListAdapter newsAdapter;
    private ArrayList<NewsItem> newsItems;
    public ViewGroup contentRoot;
    public ToolbarBuilder toolbarHelper;
    protected ParallaxScoldListView newsListView;
    private FrameLayout fragmentContainer;
    public LinearLayout sectionsLayout;
    public View divider;
    public String newsId;
    private String newsTitle;
    private String listType;
    private String action;
    String sortOrder = SORT_LATEST;
    int currentPage = 1;
    /**
     * Approximate scroll distance in pixels, updated by the scroll listener.
     */
    int lastTopOffset;
    /**
     * Row index just past the visible rows when the last load-more fired. Further loads are
     * blocked until the user scrolls beyond it.
     */
    int lastLoadOffset;
    /**
     * Shared request parameters. loadMoreNews adds paging keys to this map; openNewsSection and
     * resetList replace it with a fresh map holding only id and listType.
     */
    Map<String, String> queryParams = new HashMap<>();
    protected ViewGroup headerView = null;
    public String section = "";
    String selectedSectionTitle = "";
    String trackerTitle = "";
    Tracker tracker;


    /**
     * Clears the full-screen message before reloading the first page.
     */
    private LoadingHelper.RetryListener retryLoadListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            LoadingHelper.hide(contentRoot);
            loadNewsList();
        }
    };

    /**
     * After a failure loadMoreNews has already decremented currentPage, and this retry increments
     * it again, so the same page is requested.
     */
    private LoadingHelper.RetryListener retryLoadMoreListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            loadMoreNews();
        }
    };

    private void refreshList(ArrayList<NewsItem> newsItems) {
        // Appends rather than replaces, so earlier pages stay in the list.
        newsAdapter.addItems(newsItems);
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Also looks up the views that later methods use, so it must run after setContentView and
     * before setupActionButtons.
     */
    private void parseIntentParams() {
        dashboardStore = new DashboardController(this);
        contentRoot = (ViewGroup) findViewById(android.R.id.content);
        sectionsLayout = (LinearLayout) findViewById(R.id.sections);
        divider = findViewById(R.id.line);
        fragmentContainer = (FrameLayout) findViewById(R.id.list_fragment);
        Intent intent = getIntent();
        String dataUri = null;
        if (intent.getData() != null)
            dataUri = intent.getData().toString();
        if (dataUri != null && dataUri.startsWith("dalvenor://")) {
            newsId = Uri.parse(dataUri).getQueryParameter("id");
            newsTitle = Uri.parse(dataUri).getQueryParameter("title");
            action = Uri.parse(dataUri).getQueryParameter("action");
        }

        if (newsTitle == null && extras != null)
            newsTitle = extras.getString("title");

        if (newsId == null && extras != null)
            newsId = extras.getString("id");

        if (action == null && extras != null)
            action = extras.getString("action");

        queryParams.put("id", newsId);
        queryParams.put("section", section);
        queryParams.put("sort", sortOrder);
        // listType holds whatever setListType stored earlier; this method does not set it.
        queryParams.put("listType", listType);
    }


    private void loadNewsList() {
        queryParams.put("section", section);
        queryParams.put("sort", sortOrder);
        // Sends the long stored under lastSystemMessageCheck, or 0 when that preference is absent.
        queryParams.put("last_system_message_check", String.valueOf(settings.getPreferences().getLong("lastSystemMessageCheck", 0L)));

        api.request("get/list/" + listType + "/" + this.newsId,
                queryParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // Detaching the adapter hides the old rows while the full-screen loader is
                        // showing.
                        newsListView.setAdapter(null);
                        LoadingHelper.showLoading(contentRoot, LoadingHelper.STYLE_FULL);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody, "UTF-8");
                            if (NewsParser.isSuccessful(result)) {
                                onRawResponse(result);
                                newsItems = NewsParser.parseNewsList(result);
                                // An empty first page under the latest sort goes to onLatestEmpty,
                                // which does nothing in this class. Other sorts show an empty-list
                                // message.
                                if (newsItems.size() > 0) {

                                    LoadingHelper.hide(contentRoot);
                                    // Builds a new adapter from newsItems, replacing any earlier
                                    // list instead of appending to it.
                                    createAdapter();
                                } else {
                                    if (sortOrder.equals("latest"))
                                        onLatestEmpty();
                                    else
                                        LoadingHelper.showMessage(contentRoot, LoadingHelper.STYLE_FULL, getString(R.string.list_empty_sort));
                                }
                            } else {
                                LoadingHelper.showRetry(contentRoot, LoadingHelper.STYLE_FULL, getString(R.string.loading_data_failed_with_retry), retryLoadListener);
                            }
                        } catch (UnsupportedEncodingException e) {
                            // A decoding failure is only logged, and the full-screen loader from
                            // onStart stays on screen.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LoadingHelper.showRetry(contentRoot, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryLoadListener);
                    }
                }
        );
    }

    private void setupList() {
        newsListView = (ParallaxScoldListView) findViewById(R.id.news_list);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // every tenth row is a native ad
                if (position != 0 && position % NewsListAdapter.AD_INTERVAL == 0) {
                    // Ad rows forward the tap to the ad's call-to-action button when the row has
                    // one.
                    if (view.findViewById(R.id.tapsell_nativead_cta) != null)
                        view.findViewById(R.id.tapsell_nativead_cta).callOnClick();
                } else {

                    // map the list row back to the news item index, skipping ad rows
                    position = position - position / (NewsListAdapter.AD_INTERVAL);

                    // Worked example of the index mapping above, with interval k: rows k and 2k
                    // are ads, so row 2k+3 becomes item 2k+1, since (2k+3)/k is 2 in integer
                    // division.
                    NewsItem item = null;
                    if (newsAdapter != null) {
                        try {
                            // An index the adapter rejects is only logged, and item stays null, so
                            // the tap does nothing.
                            item = newsAdapter.getNewsItem(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            // A non-empty link takes precedence and is opened through an implicit
                            // intent, using the item's action if one is set. Otherwise a non-empty
                            // id opens the detail screen.
                            if (item.getLink() != null && !item.getLink().equals("")) {
                                Intent i = new Intent();
                                if (item.getLinkAction() != null && !item.getLinkAction().equals("")) {
                                    i.setAction(item.getLinkAction());
                                }
                                i.setData(Uri.parse(item.getLink()));
                                try {
                                    // If no app can handle the link, the tap is silently ignored.
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                }
                            } else {
                                if (item.getId() != null && !item.getId().equals("")) {
                                    Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                                    // Passes the tapped row's on-screen position to the detail
                                    // screen along with the item.
                                    intent.putExtra("triggerViewPositions", ScreenUtils.getViewPositions(view));
                                    intent.putExtra("newsItem", item);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        });

        footerLayout = new RelativeLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(48.0F)));
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The 48dp footer hosts the small loader and the retry prompt for load-more.
        newsListView.addFooterView(footerLayout);
        newsListView.setFooterDividersEnabled(false);

        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View c = view.getChildAt(0);
                if (c != null) {
                    // Estimates total scroll as the first visible row's index times its height,
                    // plus how far that row is scrolled off the top. For example, row 3 of height
                    // 200 with top at -50 gives 50 + 600 = 650.
                    int offsetTop = -c.getTop();
                    int pos = view.getFirstVisiblePosition();
                    int disposalOffset = 600;
                    offsetTop += (pos * c.getHeight());
                    if (offsetTop + disposalOffset > lastTopOffset | offsetTop - disposalOffset < lastTopOffset) {
                        lastTopOffset = offsetTop;
                    }
                }

                // Example: first 20, visible 8, total 30 gives 31 >= 30 (near the end), and 25 > 0
                // (the initial lastLoadOffset), so a load fires and lastLoadOffset becomes 28. The
                // next load then needs first+visible of at least 32, as well as being near the new
                // end.
                boolean notLoaded = ((firstVisibleItem + visibleItemCount - 3) > lastLoadOffset);
                boolean loadMore = visibleItemCount > 0 && (firstVisibleItem + visibleItemCount + 3 >= totalItemCount) && notLoaded;

                if (loadMore) {
                    lastLoadOffset = firstVisibleItem + visibleItemCount;
                    loadMoreNews();
                }
            }
        });
    }

    private void loadMoreNews() {
        // Incremented before the request. Both failure paths decrement it, so a retry asks for the
        // same page.
        currentPage++;

        // If queryParams already holds type=loadRange, the type is kept and first_time is sent.
        // Otherwise type becomes loadMore and last_time is sent. In both cases the timestamp comes
        // from the last element of newsItems, and none is added when that list is empty.
        if (queryParams.get("type") != null && queryParams.get("type").equals("loadRange")) {
            if (newsItems.size() > 0) {
                NewsItem lastItem = newsItems.get(newsItems.size() - 1);
                queryParams.put("first_time", lastItem.getTimestamp());
            }
        } else {
            queryParams.put("type", "loadMore");
            if (newsItems.size() > 0) {
                NewsItem lastItem = newsItems.get(newsItems.size() - 1);
                queryParams.put("last_time", lastItem.getTimestamp());
            }
        }
        queryParams.put("current_page", String.valueOf(currentPage));
        queryParams.put("sort", sortOrder);
        api.request("get/list/" + listType + "/" + newsId,
                queryParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The footer is made visible only when the list already has items.
                        LoadingHelper.showLoading(footerLayout, LoadingHelper.STYLE_SMALL);
                        if (!newsItems.isEmpty()) {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The footer loader is hidden before parsing, so a decoding failure leaves
                        // the footer empty with no retry prompt.
                        LoadingHelper.hide(footerLayout);
                        try {
                            String result = new String(responseBody, "UTF-8");
                            if (NewsParser.isSuccessful(result)) {
                                refreshList(NewsParser.parseNewsList(result));
                            } else {
                                currentPage--;
                                LoadingHelper.showRetry(footerLayout, LoadingHelper.STYLE_SMALL, "", retryLoadMoreListener);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        currentPage--;
                        LoadingHelper.showRetry(footerLayout, LoadingHelper.STYLE_SMALL, "", retryLoadMoreListener);
                    }
                }
        );
    }

    /**
     * The dialog is shown before its texts and listeners are set. Confirming sets
     * dashboardChanged, removes newsId from the store, switches the action icon back to add and
     * shows a toast.
     */
    private void confirmRemoveFromDashboard() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setTitle("حذف از پیشخوان");
        dialog.setMessageText("آیا از حذف \"" + newsTitle + "\" از پیشخوان اطمینان دارید؟ ");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.dashboardChanged = true;
                dialog.dismiss();
                toolbarHelper.setActionIcon(R.drawable.ic_action_dashboard_add);
                dashboardStore.remove(newsId);
                Toast toast = Toast.makeText(NewsListActivity.this, settings.formatText(getString(R.string.removed_from_dashboard)), Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirming sets dashboardChanged, stores an id/title map for this list, switches the icon to
     * remove and shows a toast.
     */
    private void confirmAddToDashboard() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setTitle("افزودن به پیشخوان");
        dialog.setMessageText("آیا از افزودن \"" + newsTitle + "\" به پیشخوان اطمینان دارید؟ ");
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.dashboardChanged = true;
                dialog.dismiss();
                toolbarHelper.setActionIcon(R.drawable.ic_action_dashboard_remove);
                HashMap<String, String> dashItem = new HashMap<>();
                dashItem.put("id", newsId);
                dashItem.put("title", newsTitle);
                dashboardStore.add(dashItem);
                Toast toast = Toast.makeText(NewsListActivity.this, settings.formatText(getString(R.string.added_to_dashboard)), Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run after parseIntentParams, because the title, the tracker screen name and the
     * dashboard check all use newsId and newsTitle, and listType picks the toolbar extras.
     */
    private void setupActionButtons() {
        toolbarHelper = new ToolbarBuilder();
        trackerTitle = newsTitle;
        toolbarHelper.setTitle(this.newsTitle);
        tracker.setScreenName(trackerTitle);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        toolbarHelper.setCloseButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // Term lists get a TermFragment menu keyed by newsId. Every list type except user lists
        // gets the dashboard toggle.
        if (listType.equals(LIST_TYPE_TERM)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", newsId);
            TermFragment fragment = new TermFragment();
            fragment.setArguments(bundle);

            toolbarHelper.setMenuFragment(fragment);
        }
        if (!listType.equals(LIST_TYPE_USER)) {
            toolbarHelper.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store is checked at tap time, so the dialog offered matches the current
                    // dashboard state.
                    if (!dashboardStore.contains(newsId))
                        confirmAddToDashboard();
                    else
                        confirmRemoveFromDashboard();
                }
            });
            showDashboardIcon();
        }
    }

    /** The toolbar's action shows whether the list is on the dashboard. */
    private void showDashboardIcon() {
        if (!dashboardStore.contains(newsId))
            toolbarHelper.setActionIcon(R.drawable.ic_action_dashboard_add);
        else
            toolbarHelper.setActionIcon(R.drawable.ic_action_dashboard_remove);
    }

    /**
     * Switches the screen to another list in place and keeps the current listType. It clears the
     * sections and header, resets the query parameters and paging counters, retitles and collapses
     * the toolbar, reports a new screen view, then reloads through showList.
     */
    public void openNewsSection(DashboardItem item) {
        clearSections();
        newsId = item.getId();
        newsTitle = item.getTitle();
        section = "";
        // Rebuilding the map drops paging keys such as type, last_time and current_page left over
        // from the previous list.
        queryParams = new HashMap<>();
        queryParams.put("id", newsId);
        queryParams.put("listType", listType);
        toolbarHelper.setTitle(item.getTitle());
        toolbarHelper.collapse();
        headerView = null;
        lastTopOffset = 0;
        lastLoadOffset = 0;
        currentPage = 1;
        trackerTitle = newsTitle;
        tracker.setScreenName(trackerTitle);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (!listType.equals(LIST_TYPE_USER))
            showDashboardIcon();
        newsListView.setAdapter(null);
        showList();
    }


    public void onSectionReady(Object section) {

    }

    /**
     * Hides the list and shows an inline widget fragment in its place. Each known key maps to a
     * type code, which then picks a fragment that is given mode=inline.
     */
    public void showFragmentForType(String section) {
        newsListView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        int type = -1;
        switch (section) {
            case "fragmentBoursePrice":
                type = 2;
                break;
            case "fragmentCarPrice":
                type = 0;
                break;
            case "fragmentGoldPrice":
                type = 1;
                break;
            case "fragmentSportTable":
                type = 3;
                break;
        }
        android.support.v4.app.Fragment fragment = null;

        switch (type) {
            case 0:
                fragment = new CarPriceFragment();
                Bundle argsCar = new Bundle();
                argsCar.putString("mode", "inline");
                fragment.setArguments(argsCar);
                break;
            case 1:
                fragment = new GoldPriceFragment();
                Bundle argsGold = new Bundle();
                argsGold.putString("mode", "inline");
                fragment.setArguments(argsGold);
                break;

            case 2:
                fragment = new BourseStatisticFragment();
                Bundle argsBourse = new Bundle();
                argsBourse.putString("mode", "inline");
                fragment.setArguments(argsBourse);
                break;

            case 3:
                fragment = new SportTableFragment();
                Bundle argsSportTable = new Bundle();
                argsSportTable.putString("mode", "inline");
                fragment.setArguments(argsSportTable);
                break;

        }
        getSupportFragmentManager().beginTransaction().replace(R.id.list_fragment, fragment).commit();
    }

    public void showSections(Object sections) {
        divider.setVisibility(View.VISIBLE);
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setTitle(String title) {
        this.newsTitle = title;
    }

    public void onRawResponse(String result) {

    }

    /**
     * Reverses the visibility swap made by showFragmentForType, then loads the first page.
     */
    void showList() {
        newsListView.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        loadNewsList();
    }


    public void clearSections() {
        sectionsLayout.removeAllViews();
        divider.setVisibility(View.GONE);
    }

    public void createAdapter() {
        // The adapter receives the shared tracker and the current trackerTitle along with
        // headerView, which openNewsSection resets to null.
        newsAdapter = new NewsListAdapter(this, newsItems, headerView, this.newsId, tracker, trackerTitle);
        newsListView.setAdapter(newsAdapter);
    }

    public void resetList() {
        // Like openNewsSection but keeps the same id and title: it drops extra parameters, clears
        // the list and paging counters, and reloads page one. loadNewsList adds section and sort
        // back.
        queryParams = new HashMap<>();
        queryParams.put("id", this.newsId);
        queryParams.put("listType", listType);
        newsListView.setAdapter(null);
        lastTopOffset = 0;
        lastLoadOffset = 0;
        currentPage = 1;
        loadNewsList();
    }

    public void onLatestEmpty() {

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded toolbar before leaving the screen.
        if (toolbarHelper.isExpanded()) {
            toolbarHelper.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched first, since setupActionButtons reports a screen view through it.
        tracker = ((MainApplication) getApplication()).getTracker();

        // The layout is set before super.onCreate and before parseIntentParams, which looks up
        // views in it.
        setContentView(R.layout.news_list_sections);
        super.onCreate(savedInstanceState);

        // Order matters: ids and title first, then the toolbar, then the list view that showList
        // and the scroll listener rely on.
        parseIntentParams();
        setupActionButtons();
        setupList();
        showList();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the list before teardown.
        newsListView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports trackerTitle, which openNewsSection updates when the screen switches to another
        // list.
        tracker.setScreenName(trackerTitle);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Keeps the soft keyboard hidden whenever the screen resumes.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
