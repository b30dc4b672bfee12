/*
 * Runs the intro pager, where the user picks topics, and then builds the dashboard from them.
 * Hosted fragments call setTopics, goToNextPage and finishIntro on this activity, and a result
 * code of 104 also moves the pager forward. finishIntro will not continue while no topic is
 * picked. Otherwise it puts the stored default items ahead of the picks, saves them as the
 * dashboard, marks the app as started and replaces itself with DashboardActivity.
 */
package com.dalvenor.app.Start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Dashboard.DashboardController;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.ViewPagerParallax;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.DashboardItem;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity {

    /**
     * Starts empty, so finishIntro refuses to continue until setTopics supplies a non-empty list.
     */
    private ArrayList<DashboardItem> topics = new ArrayList<DashboardItem>();
    private ViewPagerParallax pager;
    PageIndicator indicator;
    Tracker tracker;
    final String title = "شروع و معرفی";

    @Override
    public void setTopics(ArrayList<DashboardItem> topics) {
        // Keeps the caller's list itself, so the default items that finishIntro inserts also
        // appear in the caller's list.
        this.topics = topics;
    }

    public void finishIntro() {
        // With nothing picked, the user is sent back to page 1 instead of leaving the intro.
        if (topics.size() == 0) {
            Toast.makeText(StartActivity.this, "برای شروع حداقل یک موضوع را انتخاب کنید !", Toast.LENGTH_LONG).show();
            pager.setCurrentItem(1);
        } else {
            String dashboard = ApiClient.getStoredString(this, "__def__dashboard");
            ArrayList<DashboardItem> defaultItems = NewsParser.parseDashboardItems(dashboard);
            // Defaults go first. For example, with 3 stored defaults and 2 picked topics the
            // dashboard gets 5 items, with the defaults at positions 0 to 2.
            topics.addAll(0, defaultItems);

            DashboardController controller = new DashboardController(this);
            // Clearing first means the saved dashboard holds exactly this combined list, with
            // nothing left from an earlier run.
            controller.clearItems();
            controller.addItems(topics);
            // The appStarted flag is written before the dashboard opens, and finish removes the
            // intro from the back stack.
            new ApiClient(this).getPreferences().edit().putBoolean("appStarted", true).apply();
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        }
    }

    public void goToNextPage() {
        // ViewPager clamps the index to its page range, so calling this on the last page leaves
        // the pager where it is.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to every hosted fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Only result code 104 moves the pager; every other code is just passed on to the
        // fragments above.
        switch (resultCode) {
            case 104:
                goToNextPage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_intro);
        pager = (ViewPagerParallax) findViewById(R.id.pager);
        pager.setupParallax();
        pager.setBackgroundAsset(R.raw.welcome);
        final Button nextButton = (Button) findViewById(R.id.nextButton);
        final Button prevButton = (Button) findViewById(R.id.prevButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button steps back one page; the listener below hides it on page 0.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button steps forward one page; the listener below hides it on the last
                // page.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else nextButton.setVisibility(View.VISIBLE);


                // The adapter is attached after this listener, so the check covers a page change
                // reported before any adapter exists.
                if (pager.getAdapter() != null) {
                    if (position == pager.getAdapter().getCount() - 1) {
                        prevButton.setVisibility(View.INVISIBLE);
                    } else prevButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.setOnPageChangeListener(pagerListener);
        IntroPagerAdapter mPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
        // The intro opens on index 2 rather than on the first page.
        pager.setCurrentItem(2);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
