package com.dalvenor.app.Widgets.Sport;

import android.os.Bundle;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Base.BaseActivity2;
import com.dalvenor.app.R;
import com.dalvenor.app.Utilities.ScreenUtils;

public class WidgetSportTableActivity extends BaseActivity2 {
    final String title = "جدول لیگ\u200cهای ورزشی";
    h tracker;

    @Override protected void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.a(title);
        tracker.a(new e.d().a());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_replacer);
        getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 19 / 20,ScreenUtils.getScreenHeight(this) * 19 / 20);
        SportTableFragment sportTableFragment = new SportTableFragment();
        f().a()
                .a(R.id.frame_layout, sportTableFragment)
                .d();
    }

    @Override protected void onResume () {
        super.onResume();
        tracker.a(title);
        tracker.a(new e.d().a());
    }

}
