/*
 * Runs a live search. Every edit of the search box URL-encodes the text, calls apiClient.cancel,
 * and requests get/search/ with that text. The response is parsed into DashboardItems and shown
 * through SearchResultsAdapter. results holds the last parsed list, and item clicks index into it
 * to open NewsListTermActivity with the item's title and id. Touching the list hides the soft
 * keyboard. loadingContainer shows the loading and retry states.
 */
package com.dalvenor.app.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.NewsList.NewsListTermActivity;
import com.dalvenor.app.NewsList.SearchResultsAdapter;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.DashboardItem;
import com.dalvenor.app.ui.LoadingHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SearchActivity extends BaseActivity {

    final String screenName = "جستجو";
    Tracker tracker;

    private ListView resultList;
    private EditText searchInput;
    /**
     * Replaced on each successful response. Item clicks read from it by position, so it must match
     * the adapter currently on the list.
     */
    private ArrayList<DashboardItem> results;

    /**
     * Hides the soft keyboard for the search box's window and removes focus from the box.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchInput.clearFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Set window content
        setContentView(R.layout.search);
        super.onCreate(savedInstanceState);
        ((ImageButton) findViewById(R.id.actionbar_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        resultList = (ListView) findViewById(R.id.listview);
        resultList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes results, the list given to the current adapter.
                final DashboardItem item = results.get(position);
                // Logs the clicked title as an analytics event before opening the term list.
                tracker.send(new HitBuilders.EventBuilder().setCategory("V4 Search").setAction("Actual Search").setLabel(item.getTitle()).build());
                final Intent intent = new Intent(SearchActivity.this, NewsListTermActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }
        });
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        searchInput = (EditText) findViewById(R.id.search);
        searchInput.setTypeface(helper.typeface);
        // The watcher is added after this setText, so clearing the box here does not start a
        // search.
        searchInput.setText("");
        searchInput.setHint(helper.fixText("جستجو ..."));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // now actual search
                String query = searchInput.getText().toString();
                try {
                    // Encoding makes the text usable as a path segment; for example, "ab c"
                    // becomes "ab+c". If encoding throws, the raw text is used.
                    query = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // cancel previous query
                apiClient.cancel();

                // This check runs after encoding. Empty input stays empty, so clearing the box
                // removes the list without making a request.
                if (!query.equals("")) {
                    // search
                    apiClient.get("get/search/" + query, new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            LoadingHelper.showLoading(loadingContainer, LoadingHelper.STYLE_SMALL);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                LoadingHelper.hideLoading(loadingContainer);
                                // The body is decoded as UTF-8 before NewsParser.parseItems turns
                                // it into items.
                                String response = new String(responseBody, "UTF-8");
                                results = NewsParser.parseItems(response);
                                // A fresh adapter for each response replaces the whole list rather
                                // than updating the old one.
                                SearchResultsAdapter adapter = new SearchResultsAdapter(SearchActivity.this, results);
                                resultList.setAdapter(adapter);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // This overload takes no retry listener. Typing again starts a new
                            // request through the watcher.
                            LoadingHelper.showRetry(loadingContainer, LoadingHelper.STYLE_SMALL);
                        }
                    });
                } else {
                    // Removing the adapter empties the visible list when the box is cleared.
                    resultList.setAdapter(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends another screen view each time the search screen resumes.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
