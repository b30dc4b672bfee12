/*
 * Robolectric tests of the main screen against the inherited test server and preferences. The
 * class also holds static helpers that the other test classes import. open builds a MainActivity.
 * page finds a pager page's fragment view. row finds a menu row by id. press and popup drive keys
 * and the settings popup. openTile taps a dashboard tile and waits for its news. Most helpers idle
 * the main looper after acting, so posted UI work has run before anything is asserted. The tests
 * cover first start, upgrades, the dashboard pager, the side menu, the popup, dashboard setup,
 * hints and list caching.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestCase {

    static MainActivity open() {
        // setup() takes the activity through create, start and resume and makes its window
        // visible, so fragments and views exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String ids(DashboardHandler dashboard) {
        // This builds a space-separated list of dashboard ids in stored order, for example "latest
        // popular". The trim drops the last space, and an empty dashboard gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (HashMap<String, String> item : dashboard.getDashboardItems())
            ids.append(item.get("id")).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void theFirstStartSeedsTheDashboardRegistersOnceAndRunsTheDelayedChecks() throws Exception {
        MainActivity main = open();
        // A fresh install seeds two tiles, latest then popular.
        assertEquals("latest popular", ids(new DashboardHandler(main)));
        assertNotNull(main.mPager.getAdapter());
        String uuid = new Api(main).uuid();
        assertTrue(await(() -> server.registrations(uuid) == 1));
        // A second open on the same install must not register again, which is checked after the
        // delayed work has run.
        open();

        // seven seconds on: version, stored lists, system message and new messages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // This waits until three results of those checks are in: two new messages counted, latest
        // version 2 stored, and the default dashboard file written.
        assertTrue(await(() -> prefs.getInt("newMessagesCount", -1) == 2 && prefs.getInt("latestVersion", 0) == 2
                && new File(main.getFilesDir(), "__def__dashboard.xml").exists()));
        assertEquals(1, server.registrations(uuid));
        // A one-element array lets the lambda keep an intent found on an earlier poll, since each
        // getNextStartedActivity call removes the intent it returns.
        Intent[] message = new Intent[1];
        assertTrue(await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && SystemMessageActivity.class.getName().equals(next.getComponent().getClassName()))
                message[0] = next;
            return message[0] != null;
        }));
        assertEquals("پیام سیستم", ((HashMap<?, ?>) message[0].getSerializableExtra("message")).get("title"));
    }

    @Test
    public void anUpgradeShowsWhatIsNewAndRegistersAgain() throws Exception {
        // These preferences stand for an upgrade: no longer a first run, stored version 0, and
        // already registered.
        prefs.edit().putBoolean("isFirstRun", false).putInt("appVersionCode", 0).putBoolean("registered", true).commit();
        MainActivity main = open();
        android.app.Dialog notes = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notes.findViewById(R.id.dialog_title)).getText().toString().startsWith("تازه در خبرگردی"));
        // Opening stores the current version code, 1, so the notes are not shown again.
        assertEquals(1, prefs.getInt("appVersionCode", 0));
        String uuid = new Api(main).uuid();
        // Registration is repeated despite the stored registered flag.
        assertTrue(await(() -> server.registrations(uuid) == 1));
    }

    @Test
    public void aForcedUpgradeReplacesTheDashboard() throws Exception {
        // The server now reports a minimum version of 2, above the stored version code of 1.
        server.setOption("min_version", "2");
        open();
        // The delayed version check fetches that minimum and stores forceToUpgrade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(await(() -> prefs.getBoolean("forceToUpgrade", false)));
        MainActivity main = open();
        // With the flag stored, the next open builds no pager and fills the dashboard wrapper with
        // the upgrade message instead.
        assertNull(main.mPager);
        ViewGroup wrapper = (ViewGroup) main.findViewById(R.id.dashboard_wrapper);
        assertEquals("نسخه تازه با خواندن آفلاین و نظرسنجی", ((TextView) wrapper.findViewById(R.id.new_version_message)).getText().toString());
    }

    /** The view of a pager page's fragment. */
    static android.view.View page(MainActivity main, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon and
        // the position. A pager with id 7 tags page 0 as "android:switcher:7:0". A page that has
        // not been built yet gives null.
        android.support.v4.app.Fragment page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + main.mPager.getId() + ":" + position);
        return page == null ? null : page.getView();
    }

    @Test
    public void theDashboardPagerAddsATopicOpensATileAndGoesHome() throws Exception {
        MainActivity main = open();
        assertEquals(5, main.mPager.getAdapter().getCount());
        GridView grid = (GridView) page(main, 0).findViewById(R.id.dashboard_grid);
        // The grid shows one cell more than there are topics: two topics and an extra last cell
        // make three.
        assertEquals(3, grid.getAdapter().getCount());
        // That extra last cell moves the pager to page 1.
        shadowOf(grid).performItemClick(2);
        assertEquals(1, main.mPager.getCurrentItem());

        // the category page: add a topic, then remove it
        main.mPager.setCurrentItem(2);
        // Idling lets the pager build page 2's fragment before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView topics = (ListView) page(main, 2).findViewById(R.id.topics_list);
        // The economy row is searched for by id, and it stays -1 if no row carries that id.
        int economy = -1;
        for (int i = 0; i < topics.getAdapter().getCount(); i++)
            if ("economy".equals(((HashMap<?, ?>) topics.getAdapter().getItem(i)).get("id")))
                economy = i;
        android.view.View row = topics.getAdapter().getView(economy, null, topics);
        row.findViewById(R.id.topic_button).performClick();
        DashboardHandler dashboard = new DashboardHandler(main);
        // An added topic goes to the front of the stored order.
        assertEquals("economy latest popular", ids(dashboard));
        assertTrue(main.needToRecreateDashboard);
        // The same button removes it again, restoring the seeded order.
        row.findViewById(R.id.topic_button).performClick();
        assertEquals("latest popular", ids(dashboard));

        // a tile opens its news list; the title goes home; back twice leaves
        main.mPager.setCurrentItem(0);
        com.dalvenor.app.news_list.NewsListFragment list = openTile(main, 0);
        assertEquals(android.view.View.GONE, main.dashboardWrapper.getVisibility());
        assertEquals(android.view.View.VISIBLE, main.newsListWrapper.getVisibility());
        assertEquals(11, list.data.size());
        assertEquals("انتخابات شوراها", list.data.get(0).get("title"));
        // The action-bar title returns from the news list to the dashboard.
        main.findViewById(R.id.actionbar_title_wrapper).performClick();
        assertEquals(android.view.View.VISIBLE, main.dashboardWrapper.getVisibility());
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // On the dashboard the first back press does not finish the activity, and the second one
        // does.
        main.onKeyDown(back.getKeyCode(), back);
        assertFalse(main.isFinishing());
        main.onKeyDown(back.getKeyCode(), back);
        assertTrue(main.isFinishing());
    }

    /** The side menu's row of an item id. */
    static int row(ListView menu, String id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (id.equals(((HashMap<?, ?>) menu.getAdapter().getItem(i)).get("id")))
                return i;
        // The value -1 means no row has the id, which the side-menu test uses to show that an item
        // is absent.
        return -1;
    }

    @Test
    public void theSideMenuGreetsShowsBadgesRefusesLoginOnlyItemsAndOpensItsTargets() throws Exception {
        // A stored count of two should appear as the messages badge.
        prefs.edit().putInt("newMessagesCount", 2).commit();
        MainActivity main = open();
        android.view.View behind = main.dashboardBehindFragment.getView();
        // A guest sees the generic greeting, which ends in a trailing space.
        assertEquals("مهمان عزیز خوش آمدید! ", ((TextView) behind.findViewById(R.id.user_name)).getText().toString());
        ListView menu = (ListView) behind.findViewById(R.id.behind_list);
        assertEquals(-1, row(menu, "account"));

        // Building the messages row is what fills the badge view that Common holds statically, so
        // it must run before the badge is read.
        menu.getAdapter().getView(row(menu, "messages"), null, menu);
        assertEquals("2", com.dalvenor.app.common.Common.messagesBadgeView.getText().toString());
        assertEquals(android.view.View.VISIBLE, com.dalvenor.app.common.Common.messagesBadgeView.getVisibility());

        // a login-only item is dimmed and refused
        android.view.View bookmarks = menu.getAdapter().getView(row(menu, "bookmarks"), null, menu);
        // Login-only items are drawn in grey #777777 for a guest.
        assertEquals(android.graphics.Color.parseColor("#777777"), ((TextView) bookmarks.findViewById(R.id.title)).getCurrentTextColor());
        shadowOf(menu).performItemClick(row(menu, "bookmarks"));
        assertEquals(main.getString(R.string.service_need_login), ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the dashboard showing.
        assertEquals(android.view.View.VISIBLE, main.dashboardWrapper.getVisibility());

        shadowOf(menu).performItemClick(row(menu, "add_topic"));
        assertEquals(1, main.mPager.getCurrentItem());
        shadowOf(menu).performItemClick(row(menu, "signin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("content") instanceof com.dalvenor.app.user.LoginFragment);
    }

    /** Presses a key on the main screen. */
    static void press(MainActivity main, int key) {
        // onKeyDown is called directly, without dispatch through the window, and idling then runs
        // whatever the key posted.
        main.onKeyDown(key, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings popup with the MENU key and taps its item. */
    static void popup(MainActivity main, String id) {
        press(main, android.view.KeyEvent.KEYCODE_MENU);
        // The popup is found as the latest popup window the application has shown.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView().findViewById(R.id.submenu_list);
        shadowOf(items).performItemClick(row(items, id));
        // Tapping an item must also close the popup.
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSettingsPopupSwitchesTheDashboardAndNightModeAndSearchKeyOpensSearch() throws Exception {
        MainActivity main = open();
        // a pager's id counts the wall-clock second it is built in, and a rebuild in the same
        // second finds the old pages under the same tags
        Thread.sleep(1100);
        popup(main, "dashboard_mode_switch");
        // The stored value becomes 1. The default of 2 given to getInt is what the test would read
        // if the key had never been written.
        assertEquals(1, prefs.getInt("dashboard_type", 2));
        // Page 0 now holds a topics list instead of the tile grid.
        assertNotNull(page(main, 0).findViewById(R.id.topics_list));
        popup(main, "night_mode");
        assertTrue(prefs.getBoolean("night_mode", false));
        int volume = android.view.KeyEvent.KEYCODE_VOLUME_UP;
        // An unhandled key such as volume up returns false, so the system can still act on it.
        assertFalse(main.onKeyDown(volume, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, volume)));
        press(main, android.view.KeyEvent.KEYCODE_SEARCH);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("content") instanceof com.dalvenor.app.search.SearchFragment);
    }

    @Test
    public void theDashboardSetupSortsByDragRemovesByClickAndBackRebuildsTheDashboard() throws Exception {
        MainActivity main = open();
        ListView menu = (ListView) main.dashboardBehindFragment.getView().findViewById(R.id.behind_list);
        shadowOf(menu).performItemClick(row(menu, "customize_dashboard"));
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View setup = main.getSupportFragmentManager().findFragmentByTag("content").getView();
        ListView list = (ListView) setup.findViewById(R.id.drag_list);
        // Measuring and laying the list out at 480 by 800 creates its child rows, so getChildAt
        // can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // ScreensTest.touch on the second row's drag handle reorders the stored dashboard to
        // popular then latest.
        ScreensTest.touch(list, list.getChildAt(1).findViewById(R.id.drag_handle), 1);
        DashboardHandler dashboard = new DashboardHandler(main);
        assertEquals("popular latest", ids(dashboard));
        // Touching the first row's remove control drops popular and leaves latest alone.
        ScreensTest.touch(list, list.getChildAt(0).findViewById(R.id.click_remove), -1);
        assertEquals("latest", ids(dashboard));

        // Back is sent to the setup view itself, which returns to the dashboard.
        setup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, main.dashboardWrapper.getVisibility());
        // One remaining topic plus the extra last cell gives two grid cells.
        assertEquals(1 + 1, ((GridView) page(main, 0).findViewById(R.id.dashboard_grid)).getAdapter().getCount());
    }

    /** The hint on show over a screen, or null. */
    private static com.github.espiandev.showcaseview.ShowcaseView hint(android.view.View view) {
        // The search is depth first and goes through children from last to first, so the topmost
        // visible ShowcaseView is found first.
        if (view instanceof com.github.espiandev.showcaseview.ShowcaseView && view.getVisibility() == android.view.View.VISIBLE)
            return (com.github.espiandev.showcaseview.ShowcaseView) view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--)
                if (hint(((ViewGroup) view).getChildAt(i)) != null)
                    return hint(((ViewGroup) view).getChildAt(i));
        return null;
    }

    private static String hintTitle(MainActivity main) {
        com.github.espiandev.showcaseview.ShowcaseView hint = hint(main.getWindow().getDecorView());
        // The title is read from the first child of the hint's first child, which this layout uses
        // for it.
        return hint == null ? null : ((TextView) ((ViewGroup) hint.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theHintsShowOnceUntilTheTourRestartsAndTheErrorViewOpensNetworkSettings() throws Exception {
        MainActivity main = open();
        assertEquals("به خبرگردی خوش آمدید !", hintTitle(main));
        ViewGroup welcome = hint(main.getWindow().getDecorView());
        // The hint's second child advances the tour to the next hint.
        welcome.getChildAt(1).performClick();
        assertEquals("پیشخوان", hintTitle(main));
        // The showcase_internal preference hasShot1 records that the first hint was shown, so a
        // fresh open shows none.
        assertTrue(main.getSharedPreferences("showcase_internal", 0).getBoolean("hasShot1", false));
        assertNull(hintTitle(open()));

        ListView menu = (ListView) main.dashboardBehindFragment.getView().findViewById(R.id.behind_list);
        // The tour item clears that flag, then restarts the main screen and finishes this one, so
        // the next open shows the welcome hint again.
        shadowOf(menu).performItemClick(row(menu, "tour"));
        assertFalse(main.getSharedPreferences("showcase_internal", 0).getBoolean("hasShot1", false));
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("به خبرگردی خوش آمدید !", hintTitle(open()));

        // The error view's two buttons open the system Wi-Fi settings and the wireless settings
        // screens.
        main.enableWireless(null);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.enableData(null);
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theFirstSwipeToTheSpecialPageShowsItsHintOnItsFifthTopic() throws Exception {
        // with three topics the page shows without the hint
        DashboardHandler topics = new DashboardHandler(open());
        ArrayList<HashMap<String, String>> special = topics.getTopics("special");
        // The special page's topics are cut to their first three and stored, and the full list is
        // put back afterwards.
        topics.replaceTopics("special", new ArrayList<HashMap<String, String>>(special.subList(0, 3)));
        // With three topics the swipe shows the page without the add-to-dashboard hint, and with
        // the full list it shows it.
        assertNotEquals("افزودن به پیشخوان", hintTitle(swipeToSpecial()));
        topics.replaceTopics("special", special);
        assertEquals("افزودن به پیشخوان", hintTitle(swipeToSpecial()));
    }

    private static MainActivity swipeToSpecial() {
        MainActivity main = open();
        // The swipe comes from SearchAndPhotosTest, and a second of looper time lets the scroll
        // run.
        SearchAndPhotosTest.swipeLeft(main.mPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a frame drawn: the pager's scroll settles on the page
        main.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888)));
        // The swipe must have reached page 1 before the hint is read.
        assertEquals(1, main.mPager.getCurrentItem());
        return main;
    }

    /** Opens a dashboard tile's news list in the main screen and waits for its news. */
    static com.dalvenor.app.news_list.NewsListFragment openTile(MainActivity main, int tile) throws Exception {
        // The tile is tapped on page 0's grid, so the dashboard must be showing its tiles.
        shadowOf((GridView) page(main, 0).findViewById(R.id.dashboard_grid)).performItemClick(tile);
        shadowOf(Looper.getMainLooper()).idle();
        com.dalvenor.app.news_list.NewsListFragment list = (com.dalvenor.app.news_list.NewsListFragment)
                main.getSupportFragmentManager().findFragmentByTag("list");
        // This waits up to 3000 ms and ignores the result. Callers assert on the size of the list
        // they get back.
        await(() -> list.data.size() > 0, 3000);
        return list;
    }

    @Test
    public void aNewsListShownAgainWithinFiveMinutesComesFromTheCache() throws Exception {
        MainActivity main = open();
        assertEquals(11, openTile(main, 0).data.size());
        main.backToHome();
        // With a closed local port as the server, the second list of eleven can only come from
        // what the first open cached.
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "http://127.0.0.1:1/").commit();
        assertEquals(11, openTile(main, 0).data.size());
    }
}
