/*
 * Covers the first run of the app: the dashboard sends a fresh install to the intro, which loads
 * the server options, refuses to finish without a topic, and accepts either chosen topics or a
 * login; a later dashboard then registers the device. It also holds the await helper the other
 * test classes use, which idles the main looper between checks until a condition holds or the time
 * runs out. The tests share the preferences and server from ServerTestCase and the static
 * AppConfig.options map, which the @Before here resets.
 */
package com.dalvenor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Skeleton.Widget.ViewPagerParallax;
import com.dalvenor.app.Start.StartActivity;
import com.dalvenor.app.User.LoginActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.database.DashboardHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestCase {

    /** A fresh install: the intro not passed yet, no options loaded. */
    @Before
    public void freshInstall() {
        // JUnit runs the superclass @Before first, so this removes the intro flag ServerTestCase
        // has just set.
        prefs.edit().remove("appStarted").commit();
        // The map is replaced with an empty one, so the options loaded from the server, or their
        // absence, can be seen.
        AppConfig.options = new HashMap<String, String>();
    }

    /** Runs the main looper until the app's background requests have answered, or 5 seconds. */
    static boolean await(Callable<Boolean> done) throws Exception {
        return await(done, 5000);
    }

    /**
     * Each pass idles the main looper, evaluates done, then sleeps 20 ms; it returns true on the
     * first pass where done holds and false once the time is up. A 500 ms limit gives about 25
     * passes, a limit of zero or less returns false without calling done, and an exception thrown
     * by done propagates.
     */
    static boolean await(Callable<Boolean> done, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.call())
                return true;
        }
        return false;
    }

    private StartActivity startIntro() {
        // On a fresh install, the dashboard starts the intro and finishes itself; the intro is
        // then built from the intent the dashboard sent.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        return Robolectric.buildActivity(StartActivity.class, next).setup().get();
    }

    @Test
    public void firstStartLoadsTheOptionsGoesToTheIntroAndRefusesNoTopic() throws Exception {
        StartActivity intro = startIntro();
        // The options load from the server in the background, and their comment_sort value marks
        // that they arrived.
        assertTrue(await(() -> "newest".equals(AppConfig.options.get("comment_sort"))));
        ViewPagerParallax pager = (ViewPagerParallax) intro.findViewById(R.id.pager);
        // The intro opens on page 2.
        assertEquals(2, pager.getCurrentItem());
        // taken off the window and put back, the pager draws again
        ViewGroup parent = (ViewGroup) pager.getParent();
        parent.removeView(pager);
        parent.addView(pager);
        // Drawing into a 320 x 470 bitmap passes as long as no exception is thrown after the
        // reattach.
        pager.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

        // With no topic chosen, finishing the intro is refused with a toast; the pager moves back
        // to page 1, nothing is started, and no dashboard item is stored.
        intro.finishIntro();
        assertEquals("برای شروع حداقل یک موضوع را انتخاب کنید !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(new DashboardHandler(intro).getDashboardItems().isEmpty());
    }

    @Test
    public void chosenTopicsLandOnTheDashboardWhichRegistersTheDevice() throws Exception {
        StartActivity intro = startIntro();
        ViewPagerParallax pager = (ViewPagerParallax) intro.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView topics = (ListView) intro.findViewById(R.id.topics_list);
        // Page 1 holds the topic list; choosing the item at index 2 and starting stores three
        // dashboard items, with the chosen one after two others.
        shadowOf(topics).performItemClick(2);
        intro.findViewById(R.id.start_button).performClick();

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> titles = new ArrayList<String>();
        for (HashMap<String, String> item : new DashboardHandler(intro).getDashboardItems())
            titles.add(item.get("title"));
        assertEquals("[آخرین اخبار, پربازدیدترین‌ها, ورزشی]", titles.toString());

        ActivityController<DashboardActivity> second = Robolectric.buildActivity(DashboardActivity.class).setup();
        // With the intro passed, a new dashboard no longer redirects.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        GridView grid = (GridView) second.get().findViewById(R.id.dashboard_grid);
        // The grid shows one tile more than the stored items: four for three here, and one for
        // none when the server is down.
        assertEquals(4, grid.getAdapter().getCount());
        TextView tile = (TextView) grid.getChildAt(2).findViewById(R.id.main_title);
        assertEquals("ورزشی", tile.getText().toString());
        ImageView image = (ImageView) grid.getChildAt(2).findViewById(R.id.main_image);
        assertTrue(await(() -> image.getDrawable() != null));
        // Registration runs in the background, and the server counts one registration for the
        // stored uuid.
        assertTrue(await(() -> prefs.getBoolean("registered", false)));
        assertEquals(1, server.registrations(prefs.getString("uuid", "")));
        // turned, the screen keeps its one dashboard
        second.recreate();
        assertEquals(1, ((ViewGroup) second.get().findViewById(R.id.dashboard_wrapper)).getChildCount());
    }

    @Test
    public void aLoginFromTheStartPageGoesOnToTheTopics() throws Exception {
        StartActivity intro = startIntro();
        ViewPagerParallax pager = (ViewPagerParallax) intro.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        intro.findViewById(R.id.login_button).performClick();
        // The login is started for a result; since separately built activities do not pass results
        // to each other, the test hands the login's result code and intent back to the intro,
        // which then moves to page 1.
        ShadowActivity.IntentForResult asked = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("sara@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(await(login::isFinishing));
        shadowOf(intro).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withTheServerStoppedTheDashboardStillOpens() throws Exception {
        // With the server stopped before the dashboard opens, registration never succeeds within
        // the wait and the options stay empty.
        server.stop();
        // The @Before removed the intro flag, so it is set again to open the dashboard directly.
        prefs.edit().putBoolean("appStarted", true).commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertFalse(await(() -> prefs.getBoolean("registered", false)));
        GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(AppConfig.options.isEmpty());
    }
}
