package com.dalvenor.app.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.e;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Base.BaseActivity;
import com.dalvenor.app.Core.AppConfig;
import com.dalvenor.app.Core.NewsParser;
import com.dalvenor.app.Core.UserStatus;
import com.dalvenor.app.R;
import com.dalvenor.app.Start.StartActivity;
import com.dalvenor.app.Utilities.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.util.WeakHashMap;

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
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.a(title);
        tracker.a(new e.d().a());

        setContentView(R.layout.main);

        super.onCreate(savedInstanceState);

        int state = settings.getUserStatus();
        // New users go through the start screen first
        if (state == UserStatus.NEW_USER) {
            startActivity(new Intent(this, StartActivity.class));
            this.finish();
        } else {

            if (state == UserStatus.REGISTERED)
                api.register(true);

            dashboardFragment = new DashboardFragment();
            f().a().a(R.id.dashboard_wrapper, dashboardFragment).d();

if (!settings.getPreferences().getBoolean("registered", false)) {
    api.register(false);
}
            settings.getPreferences().edit().putLong("lastAppView", ScreenUtils.getCurrentTime()).apply();

        }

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
        tracker.a(title);
        tracker.a(new e.d().a());
        isResumed = true;
        if (dashboardFragment != null)
            dashboardFragment.onParentResume();
    }

    @Override
    public void onClick(View view) {
    }

    private void loadOptions() {
        final WeakHashMap<String, String> params = new WeakHashMap<>();
        api.loadData("get/option", params,
                new com.b.a.a.c() {
                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(int statusCode, Header[] headers, byte[] response) {
                        try {
                            AppConfig.options = NewsParser.parseOptions(new String(response, "UTF-8")).getOptions();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void a(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                    }
                });
    }
}
