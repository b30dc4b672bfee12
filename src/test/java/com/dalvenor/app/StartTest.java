package com.dalvenor.app;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Skeleton.Widget.ViewPagerParallax;
import com.dalvenor.app.Start.StartActivity;
import com.dalvenor.app.database.DashboardHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StartActivity startIntro() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        return Robolectric.buildActivity(StartActivity.class, next).setup().get();
    }

    @Test
    public void firstStartGoesToTheIntroAndRefusesNoTopic() {
        StartActivity intro = startIntro();
        ViewPagerParallax pager = (ViewPagerParallax) intro.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        intro.finishIntro();
        assertEquals("برای شروع حداقل یک موضوع را انتخاب کنید !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(new DashboardHandler(intro).getDashboardItems().isEmpty());
    }

    @Test
    public void chosenTopicsLandOnTheDashboardAndTheNextStartGoesStraightThere() {
        StartActivity intro = startIntro();
        ViewPagerParallax pager = (ViewPagerParallax) intro.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView topics = (ListView) intro.findViewById(R.id.topics_list);
        shadowOf(topics).performItemClick(2);
        intro.findViewById(R.id.start_button).performClick();

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> titles = new ArrayList<String>();
        for (HashMap<String, String> item : new DashboardHandler(intro).getDashboardItems())
            titles.add(item.get("title"));
        assertEquals("[آخرین اخبار, پربازدیدترین‌ها, ورزشی]", titles.toString());

        ActivityController<DashboardActivity> second = Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        GridView grid = (GridView) second.get().findViewById(R.id.dashboard_grid);
        assertEquals(4, grid.getAdapter().getCount());
        TextView tile = (TextView) grid.getChildAt(2).findViewById(R.id.main_title);
        assertEquals("ورزشی", tile.getText().toString());
    }
}
