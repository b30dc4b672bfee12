/*
 * Main dashboard screen. On creation it sends an analytics screen view, sets the layout and reads
 * the user status. A new user is sent to the start screen and this activity finishes. Any other
 * user gets the dashboard fragment attached, may trigger registration calls, and has a last-view
 * time saved. In every case an options request is then sent, and a successful response replaces
 * AppConfig.options. Pause and resume are passed on to the fragment and mirrored in the public
 * isResumed flag.
 */
package com.dalvenor.app.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.User.UserStatus;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.CrashHandler.CrashHandler;
import com.dalvenor.app.Start.StartActivity;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.dashboard.DashboardFragment;

import java.io.UnsupportedEncodingException;
import java.util.WeakHashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class DashboardActivity extends BaseActivity implements View.OnClickListener {
    final String title = "داشبورد";
    Tracker tracker;
    public boolean isResumed;

    public DashboardFragment dashboardFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracker is fetched and a hit is sent before super.onCreate, so the screen view is
        // counted even for a new user who is redirected right away.
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.main);

        super.onCreate(savedInstanceState);
        CrashHandler.install(this);

        int state = settings.getUserStatus();
        // New users go through the start screen first
        if (state == UserStatus.NEW_USER) {
            startActivity(new Intent(this, StartActivity.class));
            // Finishing removes the dashboard from the back stack, so leaving the start screen
            // does not fall back to it.
            this.finish();
        } else {

            // A registered user always triggers register(true). If the "registered" preference
            // below is also false, the same launch triggers register(false) as well.
            if (state == UserStatus.REGISTERED)
                api.register(true);

            // After the activity is recreated, the fragment manager already holds the fragment
            // under this container, so it is reused instead of a second one being added.
            dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_wrapper);
            if (dashboardFragment == null) {
                dashboardFragment = new DashboardFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.dashboard_wrapper, dashboardFragment).commit();
            }

if (!settings.getPreferences().getBoolean("registered", false)) {
    api.register(false);
}
            // Stores the current time under "lastAppView" on every non-new launch; this branch
            // never reads it back.
            settings.getPreferences().edit().putLong("lastAppView", ScreenUtils.getCurrentTime()).apply();

        }

        // Runs after the status branch, so the options request is sent even when finish() was just
        // called for a new user.
        loadOptions();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (dashboardFragment != null)
            dashboardFragment.onParentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hit is repeated on every resume. A first launch therefore sends two screen views:
        // one from onCreate and one from this first onResume.
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        isResumed = true;
        if (dashboardFragment != null)
            dashboardFragment.onParentResume();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Sends "get/option" with no parameters. Start and failure are ignored, so a failed request
     * keeps whatever AppConfig.options held before. Success decodes the body as UTF-8 and replaces
     * the options with the parsed result.
     */
    private void loadOptions() {
        final WeakHashMap<String, String> params = new WeakHashMap<>();
        api.loadData("get/option", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            AppConfig.options = NewsParser.parseOptions(new String(response, "UTF-8")).getOptions();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                    }
                });
    }
}
