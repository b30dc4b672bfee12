package com.dalvenor.app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
    protected ApiClient textFormatter = api;
    protected ApiClient style = api;
    protected ApiClient fonts = api;
    protected ApiClient apiClient = api;
    protected ApiClient textHelper = api;
    protected UserSession userSession = MainApplication.getUserSession();
    protected UserSession auth = userSession;
    protected Bundle extras;
    /** The container of the layout that a screen fills in code (view_pager_wrapper), if it has one. */
    protected ViewGroup ghostView;
    /** The screen's content, where loading and retry layers go. */
    protected ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        ghostView = (ViewGroup) findViewById(R.id.view_pager_wrapper);
        rootView = (ViewGroup) findViewById(android.R.id.content);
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

    public void closeActivity() {
        finish();
    }

    public void closeScreen() {
        finish();
    }

    public void close() {
        finish();
    }

    /**
     * Sets up the screen's title bar: its title, a close button, one action button, and a menu
     * panel over the screen that holds a fragment and opens and closes with a tap on the title.
     */
    public class ToolbarBuilder {
        private final View bar = getSupportActionBar().getCustomView();
        private View menu;

        public void setTitle(String title) {
            ((TextView) bar.findViewById(R.id.actionbar_title)).setText(title);
        }

        public void setCloseButton(int icon, View.OnClickListener listener) {
            ImageView button = (ImageView) bar.findViewById(R.id.actionbar_home);
            button.setImageResource(icon);
            button.setOnClickListener(listener);
        }

        public void setNavigationButton(int icon, View.OnClickListener listener) {
            setCloseButton(icon, listener);
        }

        public void setActionIcon(int icon) {
            ImageView action = (ImageView) bar.findViewById(R.id.actionbar_action);
            action.setImageResource(icon);
            action.setVisibility(View.VISIBLE);
        }

        public void setActionListener(View.OnClickListener listener) {
            bar.findViewById(R.id.actionbar_action).setOnClickListener(listener);
        }

        public ToolbarBuilder addAction(int icon, View.OnClickListener listener) {
            setActionIcon(icon);
            setActionListener(listener);
            return this;
        }

        public void setMenuFragment(Fragment fragment) {
            menu = new FrameLayout(BaseActivity.this);
            menu.setId(R.id.toolbar_menu);
            menu.setBackgroundColor(Color.WHITE);
            menu.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).addView(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getSupportFragmentManager().beginTransaction().add(R.id.toolbar_menu, fragment).commit();
            bar.findViewById(R.id.actionbar_title_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
                }
            });
        }

        public boolean isExpanded() {
            return menu != null && menu.getVisibility() == View.VISIBLE;
        }

        public void collapse() {
            if (menu != null)
                menu.setVisibility(View.GONE);
        }
    }
}
