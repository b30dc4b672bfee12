/*
 * Shows one paged news list, chosen by the id extra, fetched from the server through Api and kept
 * in the data list. Every fetch runs in a NewsListLoader task whose type picks the request.
 * loadList fills the list and builds the adapter. loadNew prepends items newer than the first row
 * on pull-to-refresh, and loadMore appends older items when the last row comes into view. All
 * loaders share the params map, adding keys to it and sending it whole, and on response they
 * update the adapter, the rotating footer image, the title and the last-update label.
 */
package com.dalvenor.app.news_list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.dalvenor.app.news_detail.AdsDetailActivity;
import com.dalvenor.app.news_detail.NewsDetailActivity;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsListActivity extends BaseActivity {

    /**
     * Created only when a first load returns rows; until then it stays null, which onResume checks
     * for.
     */
    NewsListAdapter adapter;
    TextView pageTitle, lastUpdate;
    String listId;
    ListView lv;
    PullToRefreshListView prlv;
    ImageView loadMoreImage;
    /**
     * Page counter sent with loadMore; it is raised before each request, so the first older page
     * asked for is 2.
     */
    int current_page = 1;
    /**
     * True until the first response is handled; after that, each response moves the list's first
     * visible position down one row.
     */
    boolean initial = true;
    /**
     * The most recent loadMore task, kept so that a new one is not started while it is still
     * running.
     */
    NewsListLoader moreLoader;

    /**
     * Rows in display order, newest first: loadNew inserts at the front and loadMore appends. A
     * refresh of the popular or important list replaces it with a new list object, so
     * NewsListAdapter.data must be pointed at the current object again.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

    /**
     * Request parameters shared by every loader and never cleared, so once first_time, last_time
     * or current_page is set it stays in later requests. The same map also yields the cache file
     * name used for the last-update label.
     */
    Map<String, String> params = new HashMap<String, String>();

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, before any response has arrived, so the adapter
        // may still be null here.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_list);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(Utilities.reshape(getString(R.string.app_name_farsi)));
        actionBar.addAction(new BackAction());
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_title_home_default));
        pageTitle = (TextView) actionBar.findViewById(R.id.actionbar_title);
        pageTitle.setTypeface(Utilities.getFont(this, "yekan"));

        TextView lastUpdateTitle = (TextView) findViewById(R.id.news_list_last_update_title);
        lastUpdate = (TextView) findViewById(R.id.news_list_last_update);
        lastUpdate.setTypeface(Utilities.getFont(this, "yekan"));
        lastUpdateTitle.setTypeface(Utilities.getFont(this, "yekan"));
        lastUpdateTitle.setText(Utilities.reshape(getString(R.string.last_list_update)));

        prlv = (PullToRefreshListView) findViewById(R.id.news_list);
        lv = prlv.getRefreshableView();

        // The activity must be started with extras holding an id; getExtras returns null otherwise
        // and this line throws.
        listId = getIntent().getExtras().getString("id");

        TextView sub_refresh_text = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
        TextView refresh_text = (TextView) findViewById(R.id.pull_to_refresh_text);
        refresh_text.setTypeface(Utilities.getFont(this, "yekan"));
        sub_refresh_text.setTypeface(Utilities.getFont(this, "yekan"));

        // page and id stay fixed for this screen; type and the paging keys are added by each
        // loader before its request.
        params.put("page", "list");
        params.put("id", listId);

        prepareListView();
        // First load, shown with a progress dialog until the response arrives.
        new NewsListLoader("loadList").execute();
    }

    private void prepareListView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before any adapter is set, which older ListView versions require,
        // and it adds one extra position after the data rows, which a tap does not select.
        View footerView = inflater.inflate(R.layout.news_load_more, null, false);
        loadMoreImage = (ImageView) footerView.findViewById(R.id.load_more);

        lv.addFooterView(footerView, null, false);

        prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull label shows the time the pull started, while the lastUpdate view shows
                // the stored cache time for the response.
                String updateTime = Utilities.jalaliDate(System.currentTimeMillis());
                prlv.setLastUpdatedLabel(Utilities.reshape(updateTime));
                new NewsListLoader(data.isEmpty() ? "loadList" : "loadNew").execute();
            }
        });

        prlv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible a new loader starts, unless one is still running.
                if (moreLoader != null && moreLoader.getStatus() != AsyncTask.Status.FINISHED)
                    return;
                moreLoader = new NewsListLoader("loadMore");
                moreLoader.execute();
                // Shows the rotating footer image; onPostExecute hides it when the list is empty,
                // when no older rows come back, or when the request fails.
                setLoadMore(true);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts one row ahead of the data, so it is shifted back by one. Rows
                // are read from the adapter's static data, which onPostExecute keeps equal to the
                // activity's list.
                HashMap<String, String> item = NewsListAdapter.data.get(position - 1);

                String newsId = item.get("id");
                String newsTitle = item.get("title");
                String newsTime = item.get("time");
                String newsCategory = item.get("taxonomyName");

                // Every row must have a type value, and ad rows a link value, since both are
                // dereferenced without a null check.
                if (item.get("type").equals("ads")) {
                    // An ad with a non-empty link opens in a browser; an ad with an empty link is
                    // shown as text in the ads screen.
                    if (!item.get("link").equals("")) {
                        /** Show Ads WebPage */
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(item.get("link")));
                        startActivity(i);
                    } else {
                        /** Show Ads Text */
                        String newsDescription = item.get("description");

                        Intent in = new Intent(getApplicationContext(), AdsDetailActivity.class);
                        in.putExtra("id", newsId);
                        in.putExtra("title", newsTitle);
                        in.putExtra("description", newsDescription);
                        in.putExtra("time", newsTime);
                        in.putExtra("taxonomy_name", newsCategory);
                        startActivity(in);
                    }
                } else {
                    Intent in = new Intent(getApplicationContext(), NewsDetailActivity.class);
                    in.putExtra("id", newsId);
                    in.putExtra("title", newsTitle);
                    in.putExtra("time", newsTime);
                    in.putExtra("taxonomy_name", newsCategory);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Shows the footer image with the rotate animation, or removes it from the layout with GONE.
     */
    private void setLoadMore(boolean show) {
        if (show) {
            loadMoreImage.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(loadMoreImage.getContext(), R.anim.rotate);
            loadMoreImage.startAnimation(animation);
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
     * One fetch. onPreExecute fills params on the main thread, doInBackground calls Api.request
     * off it, and onPostExecute merges the response. An AsyncTask runs only once, so each load
     * creates a new instance.
     */
    private class NewsListLoader extends AsyncTask<String, Void, Void> {
        Api api;
        String xml;
        ProgressDialog loadingDialog;
        String loadType;
        /**
         * Cleared in onPostExecute when the response is null or empty, which sends the task into
         * the no-connection branch.
         */
        Boolean hasConnection = true;

        private NewsListLoader(String type) {
            loadType = type;
        }

        @Override
        protected void onPreExecute() {
            if (loadType.equals("loadList")) {
                // Only loadList opens this dialog, so onPostExecute dismisses it only for that
                // type; cancelling it with back closes the dialog but leaves the request running.
                loadingDialog = ProgressDialog.show(NewsListActivity.this, null, Utilities.reshape(getString(R.string.please_wait)));
                loadingDialog.setCancelable(true);
            } else if (loadType.equals("loadNew")) {
                // Uses the newest item's timestamp as the lower bound; a refresh of an empty list
                // loads it as the first load does.
                HashMap<String, String> firstItem = data.get(0);
                params.put("first_time", firstItem.get("timestamp"));
            } else if (loadType.equals("loadMore")) {
                // Example: with current_page at 1, the first loadMore sends current_page 2
                // together with the timestamp and time text of the last row.
                current_page++;
                HashMap<String, String> lastItem = data.get(data.size() - 1);
                params.put("last_time", lastItem.get("timestamp"));
                params.put("last_time_string", lastItem.get("time"));
                params.put("current_page", String.valueOf(current_page));
            }
            api = new Api(NewsListActivity.this);
            // type is written last and overwrites the previous loader's value in the shared map.
            params.put("type", loadType);
        }

        @Override
        protected Void doInBackground(String... params) {
            // The varargs parameter named params hides the activity field, so the field is named
            // in full here.
            xml = api.request("get", NewsListActivity.this.params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (loadType.equals("loadList")) {
                loadingDialog.dismiss();
            }

            // A null or empty body is treated as no connection, whatever the cause.
            if (xml == null || xml.equals("")) {
                hasConnection = false;
            }

            if (hasConnection) {
                // onPostExecute already runs on the main thread, so runOnUiThread runs this block
                // at once, before onRefreshComplete below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> listHeader = Utilities.newsListHeaderXmlToArray(xml);

                        // The header may be null, and then the title keeps its current text.
                        if (listHeader != null)
                            pageTitle.setText(Utilities.reshape(listHeader.get("pageTitle")));

                        SharedPreferences settings = getSharedPreferences("dalvenor", Context.MODE_PRIVATE);
                        String cacheFileName = Api.pageCacheFileName(NewsListActivity.this.params);
                        // The cache time is looked up under cache: plus a name built from the same
                        // params sent with this request, and defaults to 0 when nothing is stored.
                        long fileTime = settings.getLong("cache:" + cacheFileName, 0);
                        String updateTime = Utilities.jalaliDate(fileTime);

                        lastUpdate.setText(Utilities.reshape(updateTime));

                        ArrayList<HashMap<String, String>> listItemsToAdd = Utilities.newsListXmlToArray(xml);

                        if (listItemsToAdd != null && listItemsToAdd.size() != 0) {

                            // For the popular and important lists, a refresh replaces all rows
                            // with the new ones instead of prepending them, so earlier rows are
                            // dropped.
                            if (loadType.equals("loadNew") &&
                                    (params.get("id").equals("popular") || params.get("id").equals("important"))) {
                                data = new ArrayList<HashMap<String, String>>();
                            }

                            if (loadType.equals("loadNew"))
                                data.addAll(0, listItemsToAdd);
                            else
                                data.addAll(listItemsToAdd);

                            // Later loads keep the existing adapter, re-point its static data and
                            // notify it; the first load creates the adapter and sets it on the
                            // list.
                            if (loadType.equals("loadNew") || loadType.equals("loadMore")) {
                                NewsListAdapter.data = data;
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new NewsListAdapter(NewsListActivity.this, data);
                                lv.setAdapter(adapter);
                            }
                        } else if (!loadType.equals("loadNew")) {
                            // An empty first or older page also hides the spinner and shows the
                            // error message, so paging stops; a refresh with nothing newer does not.
                            if (loadType.equals("loadList"))
                                prlv.setShowIndicator(false);
                            loadMoreImage.setVisibility(View.GONE);
                            TextView newsListMessage = (TextView) findViewById(R.id.news_list_message);
                            newsListMessage.setVisibility(View.VISIBLE);
                            newsListMessage.setText(Utilities.reshape(getString(R.string.error_occurred)));
                            newsListMessage.setTypeface(Utilities.getFont(NewsListActivity.this, "yekan"));
                        }

                        // An empty list after any response leaves nothing to page from, so the
                        // footer image is hidden.
                        if (data.size() == 0)
                            setLoadMore(false);

                        // Keeps the scroll near where it was. Example: a first visible position of
                        // 5 stays 5 on the first load and becomes 6 on any later one.
                        int currentPosition = lv.getFirstVisiblePosition();
                        if (!initial)
                            currentPosition++;

                        lv.setSelectionFromTop(currentPosition, 0);

                        initial = false;
                    }
                });
            } else {
                // A failed first load leaves the list empty, so a message takes its place and the
                // pull indicator is hidden; a failed refresh or page shows only a toast and keeps
                // the rows.
                if (loadType.equals("loadList")) {
                    prlv.setShowIndicator(false);
                    TextView newsListMessage = (TextView) findViewById(R.id.news_list_message);
                    newsListMessage.setVisibility(View.VISIBLE);
                    newsListMessage.setText(Utilities.reshape(getString(R.string.no_connection)));
                    newsListMessage.setTypeface(Utilities.getFont(NewsListActivity.this, "yekan"));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), Utilities.reshape(getString(R.string.no_connection_toast)), Toast.LENGTH_SHORT);
                    toast.show();
                }

                setLoadMore(false);
            }

            // Ends the pull-to-refresh animation for every load type, whether or not a pull
            // started this load.
            prlv.onRefreshComplete();
        }
    }

}
