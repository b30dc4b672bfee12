package com.dalvenor.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalvenor.app.common.Common;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_list.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.dalvenor.app.MainScreenTest.open;
import static com.dalvenor.app.MainScreenTest.openTile;
import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older news lists and detail pager inside the older main screen, and the older standalone screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderNewsTest extends ServerTestCase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A pull from the top of a pull-to-refresh list, as its own touch handling sees it. */
    static void pull(android.view.ViewGroup view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.onInterceptTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.onInterceptTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 100, 60, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 100, 70, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void aListRefreshesLoadsMoreOpensAdsInTheBrowserAndRowsInTheDetailPager() throws Exception {
        MainActivity main = open();
        NewsListFragment list = openTile(main, 0);
        assertEquals(11, list.data.size());
        assertEquals("ads", list.data.get(3).get("type"));

        // pulled down, the news newer than the first row come on top
        list.data.remove(0);
        list.adapter.notifyDataSetChanged();
        pull(list.prlv);
        assertTrue(await(() -> list.data.size() == 11));
        assertEquals("انتخابات شوراها", list.data.get(0).get("title"));

        // scrolled to the end, the next page is added
        for (int i = 0; i < 4; i++)
            list.lv.scrollListBy(list.lv.getHeight());
        idle();
        await(() -> list.data.size() == 21);
        assertTrue(await(() -> list.data.size() == 21));

        // the ad row opens its link; a news row opens the detail pager at its position
        ListView rows = list.lv;
        rows.performItemClick(null, 4, 4);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.example.com/books", browser.getDataString());
        rows.performItemClick(null, 2, 2);
        idle();
        assertEquals("detail", main.mode);
        assertEquals(21, main.newsDetailAdapter.getCount());
        assertEquals("2", ((android.widget.TextView) main.findViewById(R.id.news_current)).getText().toString());
    }

    @Test
    public void theMessagesListClearsTheMessagesBadge() throws Exception {
        prefs.edit().putInt("newMessagesCount", 2).commit();
        MainActivity main = open();
        ListView menu = (ListView) main.dashboardBehindFragment.getView().findViewById(R.id.behind_list);
        menu.getAdapter().getView(MainScreenTest.row(menu, "messages"), null, menu);
        shadowOf(menu).performItemClick(MainScreenTest.row(menu, "messages"));
        idle();
        NewsListFragment messages = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(await(() -> messages.data.size() == 2));
        assertEquals("0", Common.messagesBadgeView.getText().toString());
        assertEquals(0, prefs.getInt("newMessagesCount", -1));
        assertTrue(prefs.getLong("lastViewMessagesTime", 0) > 0);
    }

    /** Swipes a list's row at the position to the left, past a third of the list's width. */
    static void swipe(ListView list, int position) {
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int y = row.getTop() + row.getHeight() / 2, width = list.getWidth();
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, width - 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, width - 60, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    /** Taps the undo bar's button. */
    static void undo() {
        android.widget.PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) bar.getContentView()).getChildAt(1).performClick();
    }

    @Test
    public void aSwipedRowGoesToReadLaterUntilItsUndo() throws Exception {
        new com.dalvenor.app.user.SessionManager(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).create().get()).createUser(7, "reader@example.com", "خواننده");
        prefs.edit().putInt("loggedInUser", 7).commit();
        // a fresh start, whose side menu does not draw its read-later row on this screen (earlier
        // tests' menus set the static badge, which a new process starts without)
        com.dalvenor.app.database.FlagHandler.readItLaterBadgeView = null;
        MainActivity main = open();
        NewsListFragment list = openTile(main, 0);
        idle();
        String id = list.data.get(1).get("id");
        swipe(list.lv, 2);
        assertEquals(10, list.data.size());
        assertTrue(list.flagHandler.isFlaged(id, 2));
        assertEquals("1", Common.badge.getText().toString());

        undo();
        assertEquals(11, list.data.size());
        assertEquals(id, list.data.get(1).get("id"));
        assertFalse(list.flagHandler.isFlaged(id, 2));
    }

    /** The detail page of a list's row, once its page has loaded. */
    static com.dalvenor.app.news_detail.NewsDetailFragment detail(MainActivity main, NewsListFragment list, int row) throws Exception {
        list.lv.performItemClick(null, row + 1, row + 1);
        idle();
        com.dalvenor.app.news_detail.NewsDetailFragment page = (com.dalvenor.app.news_detail.NewsDetailFragment) main.newsDetailAdapter.getFragment(row);
        await(() -> shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        return page;
    }

    private static String html(com.dalvenor.app.news_detail.NewsDetailFragment page) {
        return shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    /** Whether a view under the given one shows the text. */
    static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void aDetailPageComesFromTheServerThenItsSavedCopyItsStarNeedsLoginAndItsImagesOpenTheViewer() throws Exception {
        prefs.edit().putBoolean("night_mode", true).putInt("fontSize", 5).commit();
        MainActivity main = open();
        NewsListFragment list = openTile(main, 0);
        com.dalvenor.app.news_detail.NewsDetailFragment page = detail(main, list, 0);
        assertTrue(html(page).contains("زمان‌بندی انتخابات شوراها اعلام شد."));
        assertTrue(html(page).contains("class=\"night_mode\""));
        assertTrue(html(page).contains("font-size:" + new Common(main).getFontSize() + "em;"));

        // the page's bridge opens an image in the photo viewer
        com.dalvenor.app.news_detail.NewsDetailFragment.JavaScriptInterface bridge = (com.dalvenor.app.news_detail.NewsDetailFragment.JavaScriptInterface)
                shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.web_view)).getJavascriptInterface("android");
        bridge.openImage(server.root() + "api/pro/v3/get/image/politics");
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(com.dalvenor.app.news_detail.images.PhotoViewActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getStringArrayListExtra("images").size());
        // a link opens the browser; a medium, without the player app, asks first and then opens as a link
        bridge.openIntent("http://www.example.com/report");
        assertEquals("http://www.example.com/report", shadowOf(main).getNextStartedActivity().getDataString());
        bridge.openMedia("http://www.example.com/clip.mp4");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://www.example.com/clip.mp4", shadowOf(main).getNextStartedActivity().getDataString());

        // the star asks a guest to log in; a logged-in user's star keeps a saved copy
        android.view.View star = page.getView().findViewById(R.id.news_detail_fav);
        star.performClick();
        idle();
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.bookmark_need_login)));
        assertFalse(new com.dalvenor.app.database.FlagHandler(main).isFlaged("1022", 1));
        prefs.edit().putInt("loggedInUser", 7).commit();
        star.performClick();
        assertTrue(new com.dalvenor.app.database.FlagHandler(main).isFlaged("1022", 1));

        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "dalvenor/cache/" + page.cacheFileName()).delete();
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "http://127.0.0.1:1/").commit();
        main.setMode("list");
        assertTrue(html(detail(main, list, 0)).contains("زمان‌بندی انتخابات شوراها اعلام شد."));
    }

    /** The action button at the index in an older screen's in-layout action bar. */
    private static android.view.View action(android.app.Activity screen, int index) {
        android.view.ViewGroup bar = (android.view.ViewGroup) screen.findViewById(R.id.actionbar);
        return ((android.view.ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(index);
    }

    @Test
    public void theOlderListScreensShowATopicAndOpenRowsWithTheirOwnFields() throws Exception {
        for (Class<? extends android.app.Activity> kind : java.util.Arrays.asList(
                com.dalvenor.app.news_list.NewsListActivity.class, com.dalvenor.app.news_list.NewsListActivity1.class)) {
            android.app.Activity screen = org.robolectric.Robolectric.buildActivity(kind,
                    new Intent().putExtra("id", "latest")).setup().get();
            ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.news_list)).getRefreshableView();
            assertTrue(await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 11));
            rows.performItemClick(null, 1, 1);
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(com.dalvenor.app.news_detail.NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1022", detail.getStringExtra("id"));
            assertEquals("انتخابات شوراها", detail.getStringExtra("title"));
        }
        android.app.Activity list = org.robolectric.Robolectric.buildActivity(com.dalvenor.app.news_list.NewsListActivity.class,
                new Intent().putExtra("id", "latest")).setup().get();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.news_list)).getRefreshableView();
        assertTrue(await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 11));
        assertEquals("آخرین اخبار", ((android.widget.TextView) list.findViewById(R.id.actionbar_title)).getText().toString());
        assertTrue(list.findViewById(R.id.actionbar).isShown());
        rows.performItemClick(null, 4, 4);
        assertEquals("http://www.example.com/books", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOlderDetailScreenSavesForOfflineReadingStarsIntoFavouritesAndSharesTheApp() throws Exception {
        Intent extras = new Intent().putExtra("id", "1022").putExtra("title", "انتخابات شوراها").putExtra("time", "").putExtra("taxonomy_name", "");
        com.dalvenor.app.news_detail.NewsDetailActivity screen = org.robolectric.Robolectric.buildActivity(com.dalvenor.app.news_detail.NewsDetailActivity.class, extras).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) screen.findViewById(R.id.web_view);
        assertTrue(await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("زمان‌بندی انتخابات شوراها اعلام شد."));

        com.dalvenor.app.database.DatabaseHandler db = new com.dalvenor.app.database.DatabaseHandler(screen);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("img{max-width:100%;}"));
        action(screen, 2).performClick();
        assertTrue(db.isSaved(1022));

        // the page's picture actions: copy its address, share it, save it to storage
        com.dalvenor.app.news_detail.NewsDetailActivity.JavaScriptInterface bridge =
                (com.dalvenor.app.news_detail.NewsDetailActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("android");
        String picture = server.root() + "api/pro/v3/get/image/politics";
        bridge.copyImageLocation(picture);
        assertEquals(picture, ((android.content.ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        bridge.shareImage(picture);
        assertEquals(picture, shadowOf(screen).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        bridge.saveImage(picture);
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "dalvenor/images");
        assertTrue(await(() -> folder.list() != null && folder.list().length == 1));
        screen.findViewById(R.id.news_detail_fav).performClick();
        assertTrue(db.isFav(1022));

        // the saved copy opens without the server; the favourites list opens it again
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "http://127.0.0.1:1/").commit();
        screen = org.robolectric.Robolectric.buildActivity(com.dalvenor.app.news_detail.NewsDetailActivity.class, extras).setup().get();
        android.webkit.WebView saved = (android.webkit.WebView) screen.findViewById(R.id.web_view);
        assertTrue(await(() -> shadowOf(saved).getLastLoadDataWithBaseURL() != null));
        action(screen, 2).performClick();
        assertFalse(db.isSaved(1022));
        android.app.Activity favs = org.robolectric.Robolectric.buildActivity(com.dalvenor.app.news_list.NewsFavActivity.class).setup().get();
        ((ListView) favs.findViewById(R.id.fav_list)).performItemClick(null, 0, 0);
        assertEquals("1022", shadowOf(favs).getNextStartedActivity().getStringExtra("id"));

        // the options menu of the older screens
        shadowOf(favs).clickMenuItem(R.id.menu_preferences);
        assertEquals(com.dalvenor.app.fragments.SettingsActivity.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
        shadowOf(favs).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(favs).getNextStartedActivity().getAction());
    }

    @Test
    public void anAdScreenShowsTheAdsText() throws Exception {
        android.app.Activity ad = org.robolectric.Robolectric.buildActivity(com.dalvenor.app.news_detail.AdsDetailActivity.class,
                new Intent().putExtra("id", "9001").putExtra("title", "فروشگاه کتاب").putExtra("description", "تخفیف ویژه")
                        .putExtra("time", "").putExtra("taxonomy_name", "")).setup().get();
        assertEquals("فروشگاه کتاب", ((android.widget.TextView) ad.findViewById(R.id.news_detail_title)).getText().toString());
        assertEquals(ad.getString(R.string.app_name_farsi), ((android.widget.TextView) ad.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("تخفیف ویژه", ((android.widget.TextView) ad.findViewById(R.id.news_description)).getText().toString());
    }

    @Test
    public void theLatestListFragmentOpensATappedRowsList() throws Exception {
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dalvenor.app.other.NewsListFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView rows = (ListView) host.findViewById(R.id.main_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals("1022", list.getStringExtra("id"));
        assertEquals("انتخابات شوراها", list.getStringExtra("title"));
    }

    @Test
    public void nightModeRebuildsTheShownListAsTheSameList() throws Exception {
        MainActivity main = open();
        NewsListFragment popular = openTile(main, 1);
        MainScreenTest.popup(main, "night_mode");
        NewsListFragment rebuilt = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(rebuilt != popular);
        assertEquals("popular", main.getPageID());
        assertEquals(popular.data.size(), rebuilt.data.size());
    }

    @Test
    public void aPhotoNewsShowsThumbnailsThatOpenTheViewer() throws Exception {
        MainActivity main = open();
        com.dalvenor.app.news_detail.NewsDetailFragment page = detail(main, openTile(main, 0), 2);
        android.view.ViewGroup thumbnails = (android.view.ViewGroup) page.getView().findViewById(R.id.images_wrapper);
        assertEquals(2, thumbnails.getChildCount());
        thumbnails.getChildAt(1).performClick();
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals(2, photos.getStringArrayListExtra("images").size());
        assertEquals(1, photos.getIntExtra("position", 0));
    }

    @Test
    public void aListThatFailsToLoadShowsTheError() throws Exception {
        MainActivity main = open();
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, server.root() + "elsewhere/").commit();
        NewsListFragment list = openTile(main, 0);
        assertTrue(await(() -> list.getView().findViewById(R.id.error_occurred).isShown()));
    }

    @Test
    public void aPullThatFailsEnds() throws Exception {
        NewsListFragment list = openTile(open(), 0);
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, server.root() + "elsewhere/").commit();
        pull(list.prlv);
        assertTrue(list.prlv.isRefreshing());
        assertTrue(await(() -> !list.prlv.isRefreshing()));
    }
}
