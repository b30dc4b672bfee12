/*
 * Menu of six special features: weather, gold price, car price, bourse statistics, sport table and
 * box office. Each feature is a RelativeLayout in the layout, paired with a PersianTextView
 * description that has applyFont called on it. Clicking the layout starts the matching widget
 * activity. An analytics screen view is sent on create and again on each resume, and the toolbar
 * close button calls closeScreen.
 */
package com.dalvenor.app.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.PersianTextView;
import com.dalvenor.app.Widgets.BourseStatistic.WidgetBourseStatisticActivity;
import com.dalvenor.app.Widgets.BoxOffice.WidgetBoxOfficeActivity;
import com.dalvenor.app.Widgets.CarPrice.WidgetCarPriceActivity;
import com.dalvenor.app.Widgets.GoldPrice.WidgetGoldPriceActivity;
import com.dalvenor.app.Widgets.Sport.WidgetSportTableActivity;
import com.dalvenor.app.Widgets.Weather.WidgetWeatherActivity;

public class DashboardSpecialActivity extends BaseActivity {
    final String title = "امکانات ویژه";
    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracker is set up and the hit is sent before super.onCreate, as in the other
        // dashboard screens.
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The layout is set before super.onCreate, and every findViewById call below depends on it
        // being in place.
        setContentView(R.layout.dashboard_special);

        super.onCreate(savedInstanceState);

        // The toolbar title is the same text as the analytics screen name.
        ToolbarBuilder toolbar = new ToolbarBuilder();
        toolbar.setTitle("امکانات ویژه");
        toolbar.addButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });

        // Each feature below repeats one pattern: find the clickable layout, apply the font to its
        // description, then start the widget activity on click.
        RelativeLayout weatherButton = (RelativeLayout) findViewById(R.id.weather);
        PersianTextView weatherDesc = (PersianTextView) findViewById(R.id.weather_desc);
        // The font is applied in code for each description, one call per feature.
        weatherDesc.applyFont();
        weatherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardSpecialActivity.this, WidgetWeatherActivity.class));
            }
        });

        // Opens the gold price widget.
        RelativeLayout goldButton = (RelativeLayout) findViewById(R.id.gold);
        PersianTextView goldDesc = (PersianTextView) findViewById(R.id.gold_desc);
        goldDesc.applyFont();
        goldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardSpecialActivity.this, WidgetGoldPriceActivity.class));
            }
        });

        // Opens the car price widget.
        RelativeLayout carButton = (RelativeLayout) findViewById(R.id.car);
        PersianTextView carDesc = (PersianTextView) findViewById(R.id.car_desc);
        carDesc.applyFont();
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardSpecialActivity.this, WidgetCarPriceActivity.class));
            }
        });

        // Opens the bourse statistics widget.
        RelativeLayout bourseButton = (RelativeLayout) findViewById(R.id.bourse);
        PersianTextView bourseDesc = (PersianTextView) findViewById(R.id.bourse_desc);
        bourseDesc.applyFont();
        bourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardSpecialActivity.this, WidgetBourseStatisticActivity.class));
            }
        });

        // Opens the sport table widget.
        RelativeLayout sportTableButton = (RelativeLayout) findViewById(R.id.sport_table);
        PersianTextView sportTableDesc = (PersianTextView) findViewById(R.id.sport_table_desc);
        sportTableDesc.applyFont();
        sportTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardSpecialActivity.this, WidgetSportTableActivity.class));
            }
        });

        // Opens the box office widget.
        RelativeLayout boxOfficeButton = (RelativeLayout) findViewById(R.id.box_office);
        PersianTextView boxOfficeDesc = (PersianTextView) findViewById(R.id.box_office_desc);
        boxOfficeDesc.applyFont();
        boxOfficeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardSpecialActivity.this, WidgetBoxOfficeActivity.class));
            }
        });
    }

    /**
     * Sends the screen view again on every return to this menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
