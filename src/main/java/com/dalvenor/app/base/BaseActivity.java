package com.dalvenor.app.base;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.User.UserSession;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.model.DashboardItem;

import java.util.ArrayList;

/**
 * Host of the newer screens. The subclasses reach the API client, the preferences and the text
 * formatting under several field names; all of them are the app's one client.
 */
public class BaseActivity extends ToolbarHelper {

    protected ApiClient api = MainApplication.getApiClient();
    protected ApiClient settings = api;
    protected ApiClient textFormatter = api;
    protected ApiClient style = api;
    protected ApiClient fonts = api;
    protected ApiClient apiClient = api;
    protected ApiClient textHelper = api;
    protected ApiClient helper = api;
    protected ApiClient appHelper = api;
    protected ApiClient common = api;
    protected ApiClient TextFormatter = api;
    protected ApiClient Api = api;
    protected UserSession userSession = MainApplication.getUserSession();
    protected UserSession auth = userSession;
    protected Bundle extras;
    /** The container of the layout that a screen fills in code (view_pager_wrapper), if it has one. */
    protected ViewGroup ghostView;
    /** The screen's content, where loading and retry layers go. */
    protected ViewGroup rootView;
    protected ViewGroup contentContainer;
    protected ViewGroup loadingContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        ghostView = (ViewGroup) findViewById(R.id.view_pager_wrapper);
        rootView = (ViewGroup) findViewById(android.R.id.content);
        contentContainer = rootView;
        loadingContainer = rootView;
        // The screen's title bar, where the fragments show their titles (a dialog screen has none)
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_title);
    }

    /** Topics chosen on a page of this screen. */
    public void setTopics(ArrayList<DashboardItem> topics) {
    }

    /** The dashboard's items as a page of this screen made them. */
    public void onDashboardItemsLoaded(ArrayList<DashboardItem> items) {
    }

    /** The screens of this base have no swipe-back gesture to turn on or off. */
    public void setSwipeBackEnable(boolean enable) {
    }

    public void navigateBack() {
        finish();
    }

    public void closeActivity() {
        finish();
    }

    public void closeScreen() {
        finish();
    }

    public void close() {
        finish();
    }
}
