package com.dalvenor.app.Widgets.Weather;

import android.os.Bundle;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Base.BaseActivity2;
import com.dalvenor.app.R;
import com.dalvenor.app.Utilities.ScreenUtils;

public class WidgetWeatherActivity extends BaseActivity2 {
    final String title = "وضعیت آب و هوا";
    h tracker;

    @Override protected void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.a(title);
        tracker.a(new e.d().a());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_replacer);
        getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 19 / 20,ScreenUtils.getScreenHeight(this) * 19 / 20);
        WeatherFragment weatherFragment = new WeatherFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mode", "full");
        weatherFragment.g(arguments);
        f().a()
                .a(R.id.frame_layout, weatherFragment)
                .d();
    }

    @Override protected void onResume () {
        super.onResume();
        tracker.a(title);
        tracker.a(new e.d().a());
    }

}
