package com.dalvenor.app;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Activities.SystemMessageActivity;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.utilities.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestCase {

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String ids(DashboardHandler dashboard) {
        StringBuilder ids = new StringBuilder();
        for (HashMap<String, String> item : dashboard.getDashboardItems())
            ids.append(item.get("id")).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void theFirstStartSeedsTheDashboardRegistersOnceAndRunsTheDelayedChecks() throws Exception {
        MainActivity main = open();
        assertEquals("latest popular", ids(new DashboardHandler(main)));
        assertNotNull(main.mPager.getAdapter());
        String uuid = new Api(main).uuid();
        assertTrue(await(() -> server.registrations(uuid) == 1));
        open();

        // seven seconds on: version, stored lists, system message and new messages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(await(() -> prefs.getInt("newMessagesCount", -1) == 2 && prefs.getInt("latestVersion", 0) == 2
                && new File(main.getFilesDir(), "__def__dashboard.xml").exists()));
        assertEquals(1, server.registrations(uuid));
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (message != null && !SystemMessageActivity.class.getName().equals(message.getComponent() == null ? null : message.getComponent().getClassName()))
            message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("پیام سیستم", ((HashMap<?, ?>) message.getSerializableExtra("message")).get("title"));
    }

    @Test
    public void aForcedUpgradeReplacesTheDashboard() throws Exception {
        server.setOption("min_version", "2");
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(await(() -> prefs.getBoolean("forceToUpgrade", false)));
        MainActivity main = open();
        assertNull(main.mPager);
        ViewGroup wrapper = (ViewGroup) main.findViewById(R.id.dashboard_wrapper);
        assertEquals("نسخه تازه با خواندن آفلاین و نظرسنجی", ((TextView) wrapper.findViewById(R.id.new_version_message)).getText().toString());
    }

    /** The view of a pager page's fragment. */
    private static android.view.View page(MainActivity main, int position) {
        android.support.v4.app.Fragment page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + main.mPager.getId() + ":" + position);
        return page == null ? null : page.getView();
    }

    @Test
    public void theDashboardPagerAddsATopicOpensATileAndGoesHome() throws Exception {
        MainActivity main = open();
        assertEquals(5, main.mPager.getAdapter().getCount());
        GridView grid = (GridView) page(main, 0).findViewById(R.id.dashboard_grid);
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(2);
        assertEquals(1, main.mPager.getCurrentItem());

        // the category page: add a topic, then remove it
        main.mPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView topics = (ListView) page(main, 2).findViewById(R.id.topics_list);
        int economy = -1;
        for (int i = 0; i < topics.getAdapter().getCount(); i++)
            if ("economy".equals(((HashMap<?, ?>) topics.getAdapter().getItem(i)).get("id")))
                economy = i;
        android.view.View row = topics.getAdapter().getView(economy, null, topics);
        row.findViewById(R.id.topic_button).performClick();
        DashboardHandler dashboard = new DashboardHandler(main);
        assertEquals("economy latest popular", ids(dashboard));
        assertTrue(main.needToRecreateDashboard);
        row.findViewById(R.id.topic_button).performClick();
        assertEquals("latest popular", ids(dashboard));

        // a tile opens its news list; the title goes home; back twice leaves
        main.mPager.setCurrentItem(0);
        shadowOf(grid).performItemClick(0);
        assertEquals(android.view.View.GONE, main.dashboardWrapper.getVisibility());
        assertEquals(android.view.View.VISIBLE, main.newsListWrapper.getVisibility());
        main.findViewById(R.id.actionbar_title_wrapper).performClick();
        assertEquals(android.view.View.VISIBLE, main.dashboardWrapper.getVisibility());
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        main.onKeyDown(back.getKeyCode(), back);
        assertFalse(main.isFinishing());
        main.onKeyDown(back.getKeyCode(), back);
        assertTrue(main.isFinishing());
    }
}
