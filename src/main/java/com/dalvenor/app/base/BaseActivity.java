package com.dalvenor.app.base;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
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
public class BaseActivity extends SherlockFragmentActivity {

    protected ApiClient api = MainApplication.getApiClient();
    protected ApiClient settings = api;
    protected UserSession userSession = MainApplication.getUserSession();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's title bar, where the fragments show their titles
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_title);
    }

    /** Topics chosen on a page of this screen. */
    public void setTopics(ArrayList<DashboardItem> topics) {
    }
}
