/*
 * Shows user rankings as one pager tab per category, with a tab indicator bound to the pager.
 * onCreate fills the pager with a placeholder adapter, adds a header with a close action and then
 * requests the category list. The shared callback turns the reply into a list of maps and calls
 * setupPager. setupPager swaps in the real adapter and selects the last tab. onDestroy detaches
 * whichever adapter is current before the activity is torn down.
 */
package com.dalvenor.app.BestUsers;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvenor.app.Common.ScreenTracker;
import com.dalvenor.app.Dashboard.DashboardMenu;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.base.HeaderBar;
import com.dalvenor.app.network.Callback;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BestUsersActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private DashboardMenu dashboard;
    ArrayList<HashMap<String,String>> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.best_users);
        super.onCreate(savedInstanceState);

        dashboard = new DashboardMenu(this);

        setSwipeBackEnable(false);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The placeholder adapter keeps the pager populated until the categories reply arrives;
        // setupPager later replaces it on the same pager.
        viewPager.setAdapter(new PlaceholderPagerAdapter(this, getSupportFragmentManager()));

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator is bound once here and later refreshed with notifyDataSetChanged rather
        // than rebound when the adapter changes.
        tabIndicator.setViewPager(viewPager);

        HeaderBar header = new HeaderBar(this);
        header.setTitle("برترین کاربران");
        header.addAction(R.drawable.ic_action_close, new CloseActionListener(this));

        loadCategories();
    }



    @Override
    protected void onDestroy() {
        viewPager.setAdapter(null);
        super.onDestroy();
    }



    final void loadCategories(){
        // The reply is delivered to the callback field below, which builds categories and then
        // calls setupPager.
        api.get("best_users/categories", this.callback);
    }
    /**
     * A null reply or one without a "result" array leaves categories untouched and the placeholder
     * pager in place. Each entry becomes a map whose "id" is taken from the entry's "category"
     * key, plus "slug" and "title".
     */
    Callback callback = new Callback() {
        @Override
        public void receive(JSONObject resultObj) {
            //load tabs for categories
            if(resultObj != null && resultObj.optJSONArray("result") != null) {
                categories = new ArrayList<>();

                JSONArray tabs = resultObj.optJSONArray("result");
                for (int i = 0; i < tabs.length(); i++) {
                    JSONObject category = tabs.optJSONObject(i);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", category.optString("category"));
                    map.put("slug", category.optString("slug"));
                    map.put("title", category.optString("title"));
                    categories.add(map);
                }
                setupPager();
            }
        }
    };
    final void setupPager(){
        Date date = new Date();
        // This is the current time in whole seconds cast to int, plus the hash of a fixed string,
        // so each call to setupPager gives the adapter a different base value.
        int base = (int) TimeUnit.MILLISECONDS.toSeconds(date.getTime()) + "VP1".hashCode();

        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), base, categories);

        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);
        tabIndicator.notifyDataSetChanged();
        // Opens on the last category's tab. With an empty category list the index passed is -1.
        tabIndicator.setCurrentItem(categories.size() - 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen each time the activity becomes visible, not only on first creation.
        ScreenTracker.track("برترین کاربران");
    }
}
