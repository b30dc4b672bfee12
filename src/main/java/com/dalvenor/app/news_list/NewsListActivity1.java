/*
 * Shows a paged, pull-to-refresh list of news items for the list id passed in the starting intent,
 * and opens the detail screen for a tapped row. Every network call goes through one inner
 * AsyncTask whose load type picks the behaviour: "loadList" fetches the first page behind a
 * progress dialog, "loadNew" asks for items newer than the first row and puts them at the top, and
 * "loadMore" asks for items older than the last row and appends them. The tasks share the
 * activity's item list, request parameter map and adapter. A first "loadList" must succeed before
 * the other two types have rows to page from and an adapter to notify.
 */
package com.dalvenor.app.news_list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvenor.app.R;
import com.dalvenor.app.activities.BaseActivity;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_detail.NewsDetailActivity;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsListActivity1 extends BaseActivity {

    /**
     * Raised by one after each successful load of any type.
     */
    int current_page = 1;
    /**
     * True until the first successful load, which keeps the list scroll position; later loads move
     * the selection down one row.
     */
    boolean initial = true;
    /**
     * Keeps the latest "loadMore" task so that a scroll to the end can check whether it is still
     * running before starting another.
     */
    NewsListLoader moreLoader;
    /**
     * Rows in display order: "loadNew" results go in at index 0 and all other results are
     * appended, so the first row is the newest and the last row the oldest.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    NewsListAdapter adapter;
    PullToRefreshListView prlv;
    ListView lv;
    ImageView loadMoreImage;
    /**
     * One map shared by every loader: keys such as "first_time" or "last_time" stay set after a
     * load, so later requests of any type still carry them.
     */
    Map<String, String> params = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);

        // Action bar buttons
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(Utilities.reshape(getString(R.string.app_name_farsi)));
        ActionBar.Action otherAction = new ActionBar.IntentAction(this, new Intent(this, MainActivity.class), R.drawable.ic_title_export_default);
        actionBar.addAction(otherAction);
        otherAction = new ActionBar.IntentAction(this, new Intent(this, MainActivity.class), R.drawable.ic_title_export_default);
        actionBar.addAction(otherAction);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_title_home_default));
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView actionBarTitle = (TextView) actionBar.findViewById(R.id.actionbar_title);
        actionBarTitle.setTypeface(Utilities.getFont(this, "yekan"));

        prlv = (PullToRefreshListView) findViewById(R.id.news_list);
        lv = prlv.getRefreshableView();

        // Prepare parameters
        String listId = getIntent().getExtras().getString("id");
        params.put("page", "list");
        params.put("id", listId);

        // Prepare list view
        prepareListView();

        // Load list from server
        new NewsListLoader("loadList").execute();
    }

    private void prepareListView() {
        // Footer view
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.news_load_more, null, false);
        loadMoreImage = (ImageView) footerView.findViewById(R.id.load_more);
        // Passing false makes the footer unselectable, so it never reaches the item click
        // listener.
        lv.addFooterView(footerView, null, false);

        prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                prlv.setLastUpdatedLabel(Utilities.jalaliDate(System.currentTimeMillis()));
                // A pull on an empty list repeats the first full load, with its dialog; otherwise
                // it only fetches items newer than the first row.
                new NewsListLoader(data.isEmpty() ? "loadList" : "loadNew").execute();
            }
        });

        prlv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Toast.makeText(getApplicationContext(), "load More Scroll", Toast.LENGTH_SHORT).show();
                // An empty list has no row to page on, and one loader runs at a time.
                if (data.isEmpty() || moreLoader != null && moreLoader.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                moreLoader = new NewsListLoader("loadMore");
                moreLoader.execute();
                setLoadMore(true);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Read the clicked item's fields
                HashMap<String, String> item = NewsListAdapter.data.get(position - 1);
                String news_id = item.get("id");
                String news_title = item.get("title");
                String news_time = item.get("time");
                String news_category = item.get("taxonomyName");

                Intent in = new Intent(getApplicationContext(), NewsDetailActivity.class);
                in.putExtra("id", news_id);
                in.putExtra("title", news_title);
                in.putExtra("time", news_time);
                in.putExtra("taxonomy_name", news_category);
                startActivity(in);
            }
        });
    }

    /**
     * True shows the footer image and starts the rotate animation on it; false removes it from
     * layout with GONE.
     */
    private void setLoadMore(boolean state) {
        if (state) {
            loadMoreImage.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(loadMoreImage.getContext(), R.anim.rotate);
            loadMoreImage.startAnimation(rotation);
        } else {
            loadMoreImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_list_context, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Runs one request of the given load type: onPreExecute sets the parameters on the UI thread,
     * doInBackground sends them, and onPostExecute merges the reply into the list and updates the
     * views.
     */
    private class NewsListLoader extends AsyncTask<String, Void, Void> {

        String xml;
        String loadType;
        /**
         * Stays true unless the reply comes back null or empty.
         */
        Boolean hasConnection = true;
        ProgressDialog loadingDialog;
        Api api;

        private NewsListLoader(String type) {
            this.loadType = type;
        }

        @Override
        protected void onPreExecute() {
            // Only the first full load shows a blocking dialog; onPostExecute dismisses it for the
            // same type.
            if (loadType.equals("loadList")) {
                loadingDialog = ProgressDialog.show(NewsListActivity1.this, null, Utilities.reshape(getString(R.string.please_wait)));
            } else if (loadType.equals("loadNew")) {
                // The list already holds items: a refresh of an empty list loads it as the first
                // load does.
                HashMap<String, String> firstItem = data.get(0);
                // Sends the first (newest) row's timestamp so that the server can return only
                // items after it; data.get(0) needs at least one row.
                params.put("first_time", firstItem.get("timestamp"));
            } else if (loadType.equals("loadMore")) {
                HashMap<String, String> lastItem = data.get(data.size() - 1);
                // Sends the last (oldest) row's timestamp and display time as the paging point,
                // e.g. a 20-row list sends row 19's values.
                params.put("last_time", lastItem.get("timestamp"));
                params.put("last_time_string", lastItem.get("time"));
            }

            api = new Api(NewsListActivity1.this);
            // Set for every type so that the server can tell the three requests apart, even though
            // the map keeps keys from earlier loads.
            params.put("type", loadType);
        }

        @Override
        protected Void doInBackground(String... args) {
            // Runs off the UI thread; the Api object was built in onPreExecute on the UI thread.
            xml = api.request("get", params);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (loadType.equals("loadList")) {
                loadingDialog.dismiss();
            }
            // A null or empty reply counts as no connection, and nothing from it is parsed.
            if (xml == null || xml.equals("")) {
                hasConnection = false;
            }

            if (hasConnection) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        current_page++;
                        Toast.makeText(getApplicationContext(), loadType, Toast.LENGTH_SHORT).show();

                        ArrayList<HashMap<String, String>> menuItemsToAdd = Utilities.newsListXmlToArray(xml);
                        // Newer items go before the current first row, keeping the newest-first
                        // order.
                        if (loadType.equals("loadNew"))
                            data.addAll(0, menuItemsToAdd);
                        else
                            data.addAll(menuItemsToAdd);

                        // An empty list after merging means nothing can be paged, so the loading
                        // footer is hidden.
                        if (data.size() == 0) {
                            setLoadMore(false);
                        }

                        // Later loads reuse the adapter made by the first load.
                        if (loadType.equals("loadNew") || loadType.equals("loadMore")) {
                            NewsListAdapter.data = data;
                            adapter.notifyDataSetChanged();
                        } else {
                            // The first successful full load builds the adapter. "loadNew" and
                            // "loadMore" assume it exists and only refresh it.
                            adapter = new NewsListAdapter(NewsListActivity1.this, data);
                            lv.setAdapter(adapter);
                        }
                        // Read after the adapter change; on every load except the first the
                        // position moves down one, e.g. a first visible row of 3 becomes a
                        // selection of 4.
                        int currentPosition = lv.getFirstVisiblePosition();
                        if (!initial) {
                            currentPosition++;
                        }
                        lv.setSelectionFromTop(currentPosition, 0);
                        initial = false;
                    }
                });
            } else {
                // A failed first load replaces the list with a no-connection message and turns off
                // the pull indicator; a failed later load only shows a short toast.
                if (loadType.equals("loadList")) {
                    prlv.setShowIndicator(false);
                    TextView news_list_message = (TextView) findViewById(R.id.news_list_message);
                    news_list_message.setVisibility(View.VISIBLE);
                    news_list_message.setText(Utilities.reshape(getString(R.string.no_connection)));
                    news_list_message.setTypeface(Utilities.getFont(NewsListActivity1.this, "yekan"));
                } else {
                    Toast.makeText(getApplicationContext(), Utilities.reshape(getString(R.string.no_connection_toast)), Toast.LENGTH_SHORT).show();
                }
                setLoadMore(false);
            }
            // Ends the pull-to-refresh animation whether or not the load succeeded.
            prlv.onRefreshComplete();
        }
    }
}
