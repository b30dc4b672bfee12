/*
 * Robolectric tests of the app's other screens against the shared test server: settings, the
 * contact form, forced upgrade, info and system messages, search, special news and its archive,
 * the dashboard with topic browsing and sorting, and best users. Each test opens a screen through
 * open, drives it with clicks, typed text, item clicks or touches, and then checks the next
 * started activity, the saved preferences or what the server received. Loads run asynchronously,
 * so the checks poll through await. Some tests point the stored server key at a bad path to force
 * a failure, then restore it before the retry or the next check.
 */
package com.dalvenor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Activities.AboutActivity;
import com.dalvenor.app.Activities.ChangelogActivity;
import com.dalvenor.app.Activities.ContactActivity;
import com.dalvenor.app.Activities.NewVersionActivity;
import com.dalvenor.app.Activities.SearchActivity;
import com.dalvenor.app.Activities.SettingsActivity;
import com.dalvenor.app.Activities.SpecialNewsActivity;
import com.dalvenor.app.Activities.SpecialNewsArchiveActivity;
import com.dalvenor.app.Activities.SpecialNewsDetailsActivity;
import com.dalvenor.app.Activities.SystemMessageActivity;
import com.dalvenor.app.Activities.TermOfServiceActivity;
import com.dalvenor.app.BestUsers.BestUsersActivity;
import com.dalvenor.app.Browse.BrowseActivity;
import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Dashboard.DashboardController;
import com.dalvenor.app.Dashboard.DashboardSetupActivity;
import com.dalvenor.app.NewsList.NewsListTermActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.dialog.CityPickerDialog;
import com.dalvenor.app.model.DashboardItem;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestCase {



    /**
     * Sets the intent's component to the screen class, so callers can pass a bare Intent that
     * carries only extras, and then runs the full lifecycle setup.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
     * one started activity, and calling it when nothing was started throws a NullPointerException
     * on getComponent.
     */
    private static String next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsPickACityThatGoesToTheServerAndOpenTheirPages() throws Exception {
        SocialTest.logIn();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // Opening the city row shows the picker dialog, whose loading container's first child is
        // the city list. Checking row 1 and pressing the first button-bar button picks the second
        // city.
        settings.findViewById(R.id.city_container).performClick();
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        ListView cities = (ListView) ((ViewGroup) picker.getLoadingContainer()).getChildAt(0);
        cities.setItemChecked(1, true);
        ((ViewGroup) picker.getButtonBar()).getChildAt(0).performClick();
        // The pick shows in the settings row and is saved under cityKey by its English name. The
        // server receives the English and Persian names joined by a space for user "1".
        assertEquals("اصفهان", text(settings.findViewById(R.id.city_description)));
        assertEquals("Isfahan", settings.getSharedPreferences(AppConfig.PREFS, 0).getString("cityKey", ""));
        assertTrue(await(() -> "Isfahan اصفهان".equals(server.city("1"))));

        // Each row starts its own screen; next consumes the started activities one by one, so the
        // order of clicks and checks must match.
        settings.findViewById(R.id.term_condition_container).performClick();
        assertEquals(TermOfServiceActivity.class.getName(), next(settings));
        settings.findViewById(R.id.contact_container).performClick();
        assertEquals(ContactActivity.class.getName(), next(settings));
        settings.findViewById(R.id.about_container).performClick();
        assertEquals(AboutActivity.class.getName(), next(settings));
        TermOfServiceActivity terms = open(TermOfServiceActivity.class, new Intent());
        assertEquals("قوانین و شرایط", text(terms.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)));
    }

    @Test
    public void theContactFormRefusesEmptyFieldsAndSendsAFullOne() throws Exception {
        ContactActivity contact = open(ContactActivity.class, new Intent());
        assertFalse(contact.findViewById(R.id.ButtonSendFeedback).isShown());
        // Sending an empty form puts the required error on both name and feedback and sends
        // nothing to the server.
        contact.findViewById(R.id.send_button).performClick();
        assertEquals("الزامی است.", ((EditText) contact.findViewById(R.id.name)).getError().toString());
        assertEquals("الزامی است.", ((EditText) contact.findViewById(R.id.feedback)).getError().toString());
        assertTrue(server.contactMessages().isEmpty());

        ((EditText) contact.findViewById(R.id.name)).setText("مریم");
        ((EditText) contact.findViewById(R.id.email)).setText("maryam@example.com");
        ((EditText) contact.findViewById(R.id.feedback)).setText("برنامه خوبی است.");
        // With every field filled in, the send finishes the screen and the server stores the
        // feedback text under message.
        contact.findViewById(R.id.send_button).performClick();
        assertTrue(await(contact::isFinishing));
        assertEquals("برنامه خوبی است.", server.contactMessages().get(0).get("message"));

        // the next form is prefilled with what was typed
        ContactActivity again = open(ContactActivity.class, new Intent());
        assertEquals("maryam@example.com", text(again.findViewById(R.id.email)));
    }

    @Test
    public void aContactFormThatCouldNotBeSentIsSentAgainFromTheRetry() throws Exception {
        ContactActivity contact = open(ContactActivity.class, new Intent());
        ((EditText) contact.findViewById(R.id.name)).setText("مریم");
        ((EditText) contact.findViewById(R.id.email)).setText("maryam@example.com");
        ((EditText) contact.findViewById(R.id.feedback)).setText("سلام");
        // Appending a bad path segment to the stored server root makes the send fail, so the
        // container shows the retry message.
        String root = prefs.getString(AppConfig.SERVER_KEY, "");
        prefs.edit().putString(AppConfig.SERVER_KEY, root + "gone/").commit();
        contact.findViewById(R.id.send_button).performClick();
        String failed = contact.getString(R.string.loading_connection_failed_with_retry);
        assertTrue(await(() -> OlderNewsTest.shows(contact.findViewById(R.id.container), failed)));

        // The root is restored before the layer tagged loading_layer is tapped, so the retry
        // reaches the server and the screen finishes.
        prefs.edit().putString(AppConfig.SERVER_KEY, root).commit();
        contact.findViewById(R.id.container).findViewWithTag("loading_layer").performClick();
        assertTrue(await(contact::isFinishing));
        assertEquals("سلام", server.contactMessages().get(0).get("message"));
    }

    @Test
    public void aForcedUpgradeKeepsTheUserOnTheNewVersionScreen() throws Exception {
        // The new-version extra is a map of string flags. With forceToUpgrade set to true, back
        // does not close the screen, and googlePlay set to false hides that button.
        HashMap<String, String> version = new HashMap<String, String>();
        version.put("forceToUpgrade", "true");
        version.put("message", "نسخه تازه آماده است.");
        version.put("title", "نسخه ۲");
        version.put("directDownload", "false");
        version.put("cafeBazaar", "true");
        version.put("googlePlay", "false");
        version.put("seeMore", "");
        version.put("versionName", "2.0");
        NewVersionActivity screen = open(NewVersionActivity.class, new Intent().putExtra("newVersion", version));
        assertEquals("نسخه ۲", text(screen.findViewById(R.id.title)));
        assertEquals(View.GONE, screen.findViewById(R.id.googleplay).getVisibility());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // The store button finishes the screen and opens the store details URI for the app's
        // package.
        screen.findViewById(R.id.cafebazaar).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("bazaar://details?id=com.dalvenor.app",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The same map with forceToUpgrade set to false lets back close the screen.
        version.put("forceToUpgrade", "false");
        NewVersionActivity optional = open(NewVersionActivity.class, new Intent().putExtra("newVersion", version));
        optional.onBackPressed();
        assertTrue(optional.isFinishing());
    }

    @Test
    public void infoScreensShowTheirTextAndASystemMessageActsOnItsButton() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent());
        assertEquals("نسخه 1.0", text(about.findViewById(R.id.app_version)));
        // The email button starts a chooser; the intent inside it carries the mailto address as
        // its scheme-specific part.
        about.findViewById(R.id.send_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@mail.example", mail.getData().getSchemeSpecificPart());

        ChangelogActivity changelog = open(ChangelogActivity.class, new Intent());
        assertTrue(text(changelog.findViewById(R.id.changelog_text)).startsWith("نسخه ۱.۰"));

        // The message's time value is saved as lastSystemMessageCheck. The submit button opens the
        // message URL and finishes the screen.
        HashMap<String, String> message = new HashMap<String, String>();
        message.put("title", "پیغام سیستمی");
        message.put("text", "نسخه تازه را ببینید.");
        message.put("button", "باز کردن");
        message.put("action", "");
        message.put("url", "http://news.example/new");
        message.put("time", "1766100000");
        SystemMessageActivity system = open(SystemMessageActivity.class, new Intent().putExtra("message", message));
        assertEquals("نسخه تازه را ببینید.", text(system.findViewById(R.id.system_message)));
        assertEquals(1766100000L, prefs.getLong("lastSystemMessageCheck", 0));
        system.findViewById(R.id.submit).performClick();
        assertEquals("http://news.example/new", shadowOf(system).getNextStartedActivity().getDataString());
        assertTrue(system.isFinishing());
    }

    @Test
    public void aSearchShowsTheTopicsThatMatchAndNothingForNoMatch() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent());
        ListView results = (ListView) search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.search)).setText("ورزش");
        // The search term matches a single topic, and clicking that topic opens the topic news
        // list with id sport. A term with no match leaves an empty adapter, and clearing the field
        // removes the adapter.
        assertTrue(await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        shadowOf(results).performItemClick(0);
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsListTermActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("sport", topic.getStringExtra("id"));

        ((EditText) search.findViewById(R.id.search)).setText("هیچ");
        assertTrue(await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 0));
        ((EditText) search.findViewById(R.id.search)).setText("");
        assertNull(results.getAdapter());
    }

    @Test
    public void specialNewsListTheFeaturedNewsAndTheArchiveHoldsThemAll() throws Exception {
        SpecialNewsActivity special = open(SpecialNewsActivity.class, new Intent());
        ListView list = (ListView) special.findViewById(R.id.news_list);
        // Three featured items load, after which the progress view is gone and no loading layer
        // remains. Clicking the first item opens its details with id 1021, and the details screen
        // shows its source name.
        assertTrue(await(() -> list.getAdapter().getCount() == 3));
        assertEquals(View.GONE, special.findViewById(R.id.progress).getVisibility());
        assertNull(((ViewGroup) special.findViewById(R.id.container)).findViewWithTag("loading_layer"));
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(special).getNextStartedActivity();
        assertEquals(SpecialNewsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1021", detail.getStringExtra("id"));
        SpecialNewsDetailsActivity details = Robolectric.buildActivity(SpecialNewsDetailsActivity.class, detail).setup().get();
        assertEquals("خبرگزاری دو", text(details.findViewById(R.id.news_detail_taxonomy_name)));

        // The action bar action opens the archive, which lists the same three items plus one more
        // row.
        special.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_action).performClick();
        assertEquals(SpecialNewsArchiveActivity.class.getName(), next(special));
        SpecialNewsArchiveActivity archive = open(SpecialNewsArchiveActivity.class, new Intent());
        ListView all = (ListView) archive.findViewById(R.id.news_list);
        assertTrue(await(() -> all.getAdapter().getCount() == 3 + 1));
    }

    @Test
    public void theArchivesLoadingFooterOpensNothing() throws Exception {
        SpecialNewsArchiveActivity archive = open(SpecialNewsArchiveActivity.class, new Intent());
        ListView all = (ListView) archive.findViewById(R.id.news_list);
        assertTrue(await(() -> all.getAdapter().getCount() == 3 + 1));
        // Position 3 is the extra row after the three items, and clicking it starts no activity.
        shadowOf(all).performItemClick(3);
        assertNull(shadowOf(archive).getNextStartedActivity());
    }

    @Test
    public void theSpecialPagesClosedWhileOfflineAskNoMore() throws Exception {
        // Both screens are created and then destroyed while the server key points elsewhere. After
        // the key is restored, the three-second wait, which calls OlderNewsTest.idle on each poll,
        // must stay false, so nothing fills their adapters later.
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root() + "elsewhere/").commit();
        SpecialNewsActivity special = Robolectric.buildActivity(SpecialNewsActivity.class).setup().pause().stop().destroy().get();
        SpecialNewsArchiveActivity archive = Robolectric.buildActivity(SpecialNewsArchiveActivity.class).setup().pause().stop().destroy().get();
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root()).commit();
        assertFalse(await(() -> {
            OlderNewsTest.idle();
            return special.adapter.getCount() + archive.adapter.getCount() > 0;
        }, 3000));
    }

    @Test
    public void thePlusTileBrowsesTopicsIntoTheDashboardAndTheSortButtonOrdersIt() throws Exception {
        // The dashboard is seeded with two tiles before the home screen opens, so the grid cell at
        // position 2 is the one that opens browsing.
        DashboardController dashboard = new DashboardController(RuntimeEnvironment.getApplication());
        ArrayList<DashboardItem> start = new ArrayList<DashboardItem>();
        start.add(new DashboardItem("latest", "آخرین اخبار", ""));
        start.add(new DashboardItem("sport", "ورزشی", ""));
        dashboard.addItems(start);
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.dashboard_grid);
        shadowOf(grid).performItemClick(2);
        assertEquals(BrowseActivity.class.getName(), next(home));

        BrowseActivity browse = open(BrowseActivity.class, new Intent());
        ViewPager pager = (ViewPager) browse.findViewById(R.id.view_pager);
        // The browser has four pages, and page 1 lists the categories. Row 2 starts checked
        // because its topic, sport, is already a tile. Clicking row 0 appends politics, clicking
        // row 2 removes sport, and both mark the dashboard as changed.
        assertTrue(await(() -> pager.getAdapter().getCount() == 4));
        pager.setCurrentItem(1);
        // The page's fragment exists only after the pager creates it, so the test waits for it
        // before reading the list.
        assertTrue(await(() -> page(browse, 1) != null));
        ListView categories = page(browse, 1);
        assertTrue(categories.isItemChecked(2));
        shadowOf(categories).performItemClick(0);
        assertEquals("[latest, sport, politics]", ids(dashboard));
        shadowOf(categories).performItemClick(2);
        assertEquals("[latest, politics]", ids(dashboard));
        assertTrue(AppConfig.dashboardChanged);

        browse.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_action).performClick();
        assertEquals(DashboardSetupActivity.class.getName(), next(browse));
        DashboardSetupActivity setup = open(DashboardSetupActivity.class, new Intent());
        DragSortListView list = (DragSortListView) setup.findViewById(R.id.drag_list);
        // drag the second tile by its handle above the first
        touch(list, list.getChildAt(1).findViewById(R.id.drag_handle), 1);
        assertEquals("[politics, latest]", ids(dashboard));
    }

    /** Touches a part of a list's row and lifts the finger at height toY, or where it went down when toY is -1. */
    static void touch(ListView list, View part, int toY) {
        // The rect starts in the part's own coordinates and is shifted into the list's, so the
        // touch lands on the part's centre. For example, a 40×40 handle placed at (300,120) in the
        // list gives a centre of (320,140), and with toY of -1 the move and up events stay at 140.
        Rect at = new Rect(0, 0, part.getWidth(), part.getHeight());
        list.offsetDescendantRectToMyCoords(part, at);
        int upY = toY < 0 ? at.centerY() : toY;
        // All three events share one timestamp and x; only the move and up events change y.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at.centerX(), upY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.centerX(), upY, 0));
    }

    /** The list of a pager's page, once its fragment has its view. */
    private static ListView page(BrowseActivity browse, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher plus the pager id and
        // position. The method returns null until that fragment exists and has a view, and
        // otherwise takes the view's first child as the list.
        android.support.v4.app.Fragment page = browse.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return page == null || page.getView() == null ? null : (ListView) ((ViewGroup) page.getView()).getChildAt(0);
    }

    /**
     * Collects tile ids in dashboard order; ArrayList's toString gives the bracketed,
     * comma-separated form that the tests compare against.
     */
    private static String ids(DashboardController dashboard) {
        ArrayList<String> ids = new ArrayList<String>();
        for (DashboardItem item : dashboard.getItems())
            ids.add(item.getId());
        return ids.toString();
    }

    @Test
    public void bestUsersRankTheCommentersOfACategory() throws Exception {
        BestUsersActivity best = open(BestUsersActivity.class, new Intent());
        ViewPager pager = (ViewPager) best.findViewById(R.id.view_pager);
        // The pager has six pages. On page 2, the first ranking row shows the commenter's name and
        // count.
        assertTrue(await(() -> pager.getAdapter().getCount() == 6));
        pager.setCurrentItem(2);
        assertTrue(await(() -> ranking(pager) != null));
        assertEquals("سارا رضایی - 2", ranking(pager));
    }

    /**
     * Scans the pages the pager has created for the first one whose first child is a non-empty
     * list, and returns that list's first item as a String. It returns null while no such list has
     * loaded.
     */
    private static String ranking(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof ListView) {
                ListView list = (ListView) ((ViewGroup) child).getChildAt(0);
                if (list.getAdapter() != null && list.getAdapter().getCount() > 0)
                    return (String) list.getAdapter().getItem(0);
            }
        }
        return null;
    }
}
