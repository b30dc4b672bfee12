/*
 * Shows a fragment in a window slightly smaller than the screen and reports screen views under
 * title through the tracker from MainApplication. The fragment receives "full" under the argument
 * key "mode". onCreate and each onResume send a hit.
 */
package com.dalvenor.app.Widgets.BoxOffice;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.base.BaseActivity2;
import com.dalvenor.app.R;
import com.dalvenor.app.Utilities.ScreenUtils;

public class WidgetBoxOfficeActivity extends BaseActivity2 {
    final String title = "جدول فروش فیلم\u200cها";
    Tracker tracker;

    @Override protected void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_replacer);
        // Width and height are each cut to 19/20 of the screen. Multiplying first keeps integer
        // precision, so a 2400-pixel height becomes 2280.
        getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 19 / 20,ScreenUtils.getScreenHeight(this) * 19 / 20);
        BoxOfficeFragment boxOfficeFragment = new BoxOfficeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("mode", "full");
        boxOfficeFragment.setArguments(arguments);
        // R.id.frame_layout must exist in fragment_replacer, or the transaction has no container
        // for the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, boxOfficeFragment).commit();
    }

    @Override protected void onResume () {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
