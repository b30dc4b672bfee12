/*
 * Tests the term news list screen, the dashboard tiles that open it, the polls list and the
 * offline download screen under Robolectric. The helpers do four things: build
 * NewsListTermActivity intents, wait until a list's adapter holds more than its footer, read the
 * action bar's custom title, and read the text of the "loading_layer" view inside a container. To
 * make loads fail, several tests point AppConfig.SERVER_KEY in prefs at a path under "elsewhere/".
 * They then restore server.root() before the retry, so the order of those pref writes and the
 * clicks matters. Expected row counts are written as header plus news plus footer.
 */
package com.dalvenor.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.NewsDetail.NewsDetailActivity;
import com.dalvenor.app.NewsDetail.NewsGalleryActivity;
import com.dalvenor.app.NewsList.DownloadNewsActivity;
import com.dalvenor.app.NewsList.NewsListTermActivity;
import com.dalvenor.app.Poll.PollsActivity;
import com.dalvenor.app.Skeleton.Widget.ExpandableTextView;
import com.dalvenor.app.Common.CacheKeys;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.database.DashboardHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends ServerTestCase {



    /**
     * The list screen reads its term from the "id" and "title" extras. A later test passes the
     * same pair through a deep link's query instead.
     */
    private static Intent list(String id, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), NewsListTermActivity.class).putExtra("id", id).putExtra("title", title);
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waiting for a count above 1, not just a non-null adapter, skips the moment when only the
     * footer is there. A term with no news makes this wait fail the test.
     */
    private static ListView newsList(android.app.Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.news_list);
        // the footer stays when the list has no news adapter
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        return list;
    }

    private static String title(android.app.Activity screen) {
        // The title sits in the custom view of an ActionBarSherlock action bar. Any screen that is
        // not a SherlockFragmentActivity makes this cast throw ClassCastException.
        return ((TextView) ((com.actionbarsherlock.app.SherlockFragmentActivity) screen).getSupportActionBar()
                .getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
    }

    /** The texts of the layers that LoadingHelper puts over a container. */
    private static String layerText(ViewGroup container) {
        View layer = container.findViewWithTag("loading_layer");
        // No layer under the tag means the container has finished loading; callers assert on this
        // null.
        if (layer == null)
            return null;
        View text = ((ViewGroup) layer).getChildAt(0);
        // A layer whose first child is not a TextView, such as a progress spinner, gives "".
        // Callers can then tell a layer without a message from no layer at all (null).
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    @Test
    public void aDashboardTileOpensItsList() throws Exception {
        // The tile is written straight into the dashboard database before the dashboard is built,
        // so the grid shows it at position 0.
        new DashboardHandler(RuntimeEnvironment.getApplication()).addToDashboard(new HashMap<String, String>() {{
            put("id", "sport");
            put("title", "ورزشی");
        }});
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.dashboard_grid);
        shadowOf(grid).performItemClick(0);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The tile's intent names the list screen and carries the tile's id. It is then reused
        // unchanged to build that screen, as the app would launch it.
        assertEquals(NewsListTermActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sport", next.getStringExtra("id"));

        NewsListTermActivity screen = open(NewsListTermActivity.class, next);
        ListAdapter rows = newsList(screen).getAdapter();
        assertEquals("ورزشی", title(screen));
        // the topic's header, then its 5 news, newest first, and the footer
        assertEquals(1 + 5 + 1, rows.getCount());
        // Position 1 is the first news after the header; with newest first, it is the most recent
        // sport item.
        assertEquals("رکوردشکنی در شنا", ((NewsItem) rows.getItem(1)).getTitle());
    }

    @Test
    public void theListPagesOnWithAdSlotsAndOpensItsNews() throws Exception {
        // "latest" serves 10 news per page, and an ad slot follows the tenth news at position 10.
        // That gives 1 + 10 + 1 rows plus the footer, 13 in all. getItem returns null for the
        // slot, which is how the test tells it from a news row.
        NewsListTermActivity screen = open(NewsListTermActivity.class, list("latest", "آخرین اخبار"));
        ListView list = newsList(screen);
        ListAdapter rows = list.getAdapter();
        // header + 10 news + one ad slot at row 10, and the footer
        assertEquals(12 + 1, rows.getCount());
        assertNull(rows.getItem(10));
        // its slot asks the ads SDK for an ad of the first zone, then of the second
        ShadowLog.clear();
        // ShadowLog is cleared just before, so entries 0 and 1 under the ads log tag are this
        // slot's two requests, in zone order. Building the row view is what triggers them.
        rows.getView(10, null, list);
        assertEquals("native ad request YOUR_AD_ID_1", ShadowLog.getLogsForTag("Tapsell").get(0).msg);
        assertEquals("native ad request YOUR_AD_ID_2", ShadowLog.getLogsForTag("Tapsell").get(1).msg);
        // scrolled to its end, the list asks for the next page: 10 news more, with a second ad slot,
        // then the last 2
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // onScroll with first 5, visible 8 and total 13 reaches the end (5 + 8 = 13). The next
        // page adds 10 news and a second slot, so 13 + 11 = 24 rows, written as 23 + 1.
        scroll.onScroll(list, 5, 8, rows.getCount());
        assertTrue(await(() -> list.getAdapter().getCount() == 23 + 1));
        // a page that fails offers retry in the footer
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root() + "elsewhere/").commit();
        scroll.onScroll(list, 16, 8, list.getAdapter().getCount());
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(23, null, list);
        assertTrue(await(() -> screen.getString(R.string.retry).equals(layerText(footer))));
        // The key is restored before the tap, so the retried request reaches the working root. The
        // last page adds 2 news: 24 + 2 = 26 rows, written as 25 + 1.
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root()).commit();
        footer.findViewWithTag("loading_layer").performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 25 + 1));
        // Position 24 is the last row before the footer, which is one of the two news of the final
        // page.
        assertEquals("نشست مجلس درباره بودجه", ((NewsItem) list.getAdapter().getItem(24)).getTitle());

        // row 11, after the ad slot, is the tenth news
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        // The detail is started with the whole NewsItem as the "newsItem" parcelable, the same
        // form NewsDetailTest passes by hand. Its id, 1013, is the news at position 11.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        NewsItem item = detail.getParcelableExtra("newsItem");
        assertEquals("1013", item.getId());
    }

    @Test
    public void aFailedLoadOffersRetryAndTheRetryLoads() throws Exception {
        // The failing key is set before the screen opens, so the very first load fails. The whole
        // content area is then covered by the layer that shows the retry message.
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root() + "elsewhere/").commit();
        NewsListTermActivity screen = open(NewsListTermActivity.class, list("sport", "ورزشی"));
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        assertTrue(await(() -> screen.getString(R.string.loading_connection_failed_with_retry).equals(layerText(content))));

        prefs.edit().putString(AppConfig.SERVER_KEY, server.root()).commit();
        // Tapping the layer reloads with the restored key. Once newsList sees the 7 rows,
        // layerText returns null, which shows the layer was removed, not just emptied.
        content.findViewWithTag("loading_layer").performClick();
        assertEquals(1 + 5 + 1, newsList(screen).getAdapter().getCount());
        assertNull(layerText(content));
    }

    @Test
    public void theListIsAddedToTheDashboardAndRemovedAfterConfirming() throws Exception {
        DashboardHandler dashboard = new DashboardHandler(RuntimeEnvironment.getApplication());
        NewsListTermActivity screen = open(NewsListTermActivity.class, list("economy", "اقتصادی"));
        View action = screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_action);

        // Each click on the action opens a confirm dialog whose buttons sit in buttons_wrapper.
        // Child 1 dismisses without adding the term, and child 0 confirms.
        action.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((ViewGroup) confirm.findViewById(R.id.buttons_wrapper)).getChildAt(1).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(dashboard.isDashboardItem("economy"));

        action.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
        assertTrue(dashboard.isDashboardItem("economy"));
        // AppConfig.dashboardChanged is static and is not reset here, so its true value carries
        // into later tests that run in the same process.
        assertTrue(AppConfig.dashboardChanged);

        // Now that the term is on the dashboard, the same action opens a dialog whose title has
        // the removal wording, and confirming it removes the term.
        action.performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString().contains("حذف"));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
        assertFalse(dashboard.isDashboardItem("economy"));
    }

    @Test
    public void theTopicPageShowsItsHeaderSectionsAndTermMenu() throws Exception {
        // The header is the view at adapter position 0. For a source, it shows the source's title,
        // its website and its news count in Persian digits ("۸"), and hides the description.
        NewsListTermActivity screen = open(NewsListTermActivity.class, list("source2", "خبرگزاری دو"));
        ListView list = newsList(screen);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("خبرگزاری دو", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("http://source2.example", ((TextView) header.findViewById(R.id.website)).getText().toString());
        assertEquals("۸", ((TextView) header.findViewById(R.id.total_count)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.description).getVisibility());

        // sections: all, then the categories of the source's news; a tap keeps one category
        ViewGroup sections = (ViewGroup) screen.findViewById(R.id.sections);
        // The collected titles are also the failure message, so a missing section shows which ones
        // were there. Tapping the sport section narrows the list to its 2 news: 1 + 2 + 1.
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < sections.getChildCount(); i++)
            titles.add(((TextView) sections.getChildAt(i)).getText().toString());
        assertTrue(titles.toString(), titles.contains("همه") && titles.contains("ورزشی"));
        sections.getChildAt(titles.indexOf("ورزشی")).performClick();
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2 + 1));

        // the term menu opens from the title and switches to another term
        screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title_wrapper).performClick();
        // The term menu's ListView is the first child of the first child of toolbar_menu. Choosing
        // row 2 hides the menu, replaces the action bar title and reloads with that term's 6 news.
        View menu = screen.findViewById(R.id.toolbar_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ListView terms = (ListView) ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(0);
        shadowOf(terms).performItemClick(2);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("روزنامه سه", title(screen));
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 6 + 1));
    }

    /** Opens the title's term menu and taps the term at the given row. */
    private static void switchTerm(NewsListTermActivity screen, int row) {
        // Uses the same nesting path as the test above, so a change to the menu's layout breaks
        // both.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title_wrapper).performClick();
        ViewGroup menu = (ViewGroup) screen.findViewById(R.id.toolbar_menu);
        shadowOf((ListView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).performItemClick(row);
    }

    /** The id of the first news under the page's header, or "" while the list has none. */
    private static String firstNews(ListView list) {
        // A count under 3 means only the header and footer, with no news at position 1 yet. The ""
        // result keeps an await that compares ids false instead of throwing.
        return list.getAdapter() == null || list.getAdapter().getCount() < 3 ? "" : ((NewsItem) list.getAdapter().getItem(1)).getId();
    }

    private static void tapSection(NewsListTermActivity screen, String title) {
        ViewGroup sections = (ViewGroup) screen.findViewById(R.id.sections);
        // Clicks every section whose text matches. With no match it clicks nothing, and a later
        // assert fails instead.
        for (int i = 0; i < sections.getChildCount(); i++)
            if (((TextView) sections.getChildAt(i)).getText().toString().equals(title))
                sections.getChildAt(i).performClick();
    }

    @Test
    public void aTermSwitchShowsOnlyTheNewTermsPageAndWidgetSectionsReplaceEachOther() throws Exception {
        NewsListTermActivity screen = open(NewsListTermActivity.class, list("science", "علمی"));
        ListView list = newsList(screen);
        // Selecting the last row of science and idling the main looper starts that term's next
        // page. The switch to economy (menu row 1) follows at once.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // economy: header, its 4 news and the footer, with no stale page of science appended
        switchTerm(screen, 1);
        assertTrue(await(() -> firstNews(list).equals("1020")));
        // Asserting that await gives false over 1000 ms shows the count never left 1 + 4 + 1
        // during that time. A late page for science would have been appended to economy's rows and
        // changed it.
        assertFalse(await(() -> list.getAdapter().getCount() != 1 + 4 + 1, 1000));

        ViewGroup widgets = (ViewGroup) screen.findViewById(R.id.list_fragment);
        // Two widget sections tapped one after the other leave exactly one child in list_fragment,
        // because the second replaces the first. The news list is hidden while a widget is shown.
        tapSection(screen, "قیمت خودرو");
        tapSection(screen, "بورس");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, widgets.getChildCount());
        assertEquals(View.GONE, list.getVisibility());

        // politics, from a widget section: the list shows again
        switchTerm(screen, 0);
        // Switching term (menu row 0) from a widget section shows the news list again and hides
        // the widget container. The first news of the new term is 1022.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, widgets.getVisibility());
        assertTrue(await(() -> firstNews(list).equals("1022")));
    }

    @Test
    public void aDeepLinkOpensACategoryPageWithItsDescriptionCutToLength() throws Exception {
        // The ACTION_VIEW intent has no extras. The id and the encoded title reach the screen only
        // as query parameters of the dalvenor URI.
        NewsListTermActivity screen = open(NewsListTermActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dalvenor://list?id=culture&title=" + Uri.encode("فرهنگی"))));
        ListView list = newsList(screen);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("فرهنگی", title(screen));
        // A category header shows its description and hides the statistics block, the reverse of
        // the source header above.
        assertEquals("کتاب، سینما، موسیقی و تئاتر.", ((TextView) header.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.statistic).getVisibility());

        // the logo opens the gallery of the cover
        header.findViewById(R.id.logo).performClick();
        // The logo's gallery gets one image URL: the image API path under server.root() with the
        // term id appended. The gallery's total shows "/۱".
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(server.root() + "api/pro/v3/get/image/culture", gallery.getStringArrayListExtra("images").get(0));
        NewsGalleryActivity photos = open(NewsGalleryActivity.class, gallery);
        assertEquals("فرهنگی", ((TextView) photos.findViewById(R.id.title)).getText().toString());
        assertEquals("/۱", ((TextView) photos.findViewById(R.id.total_page)).getText().toString());

        ExpandableTextView longText = new ExpandableTextView(screen);
        // Builds a string of 200 'x' characters. The view cuts it to 140 characters plus " ...",
        // which is 144. After setTrimmed(false), updateText restores all 200.
        longText.setText(new String(new char[200]).replace('\0', 'x'));
        assertEquals(140 + " ...".length(), longText.getText().length());
        longText.setTrimmed(false);
        longText.updateText();
        assertEquals(200, longText.getText().length());
    }

    @Test
    public void thePollsListShowsPollsThatOpenTheirLink() throws Exception {
        PollsActivity screen = open(PollsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PollsActivity.class)
                .putExtra("id", "all").putExtra("title", "نظرسنجی‌ها"));
        ListView list = newsList(screen);
        // The polls list has 2 polls and a footer, with no header, so the first poll is at
        // position 0. A tap starts an intent whose data is a poll deep link with id 502.
        assertEquals(2 + 1, list.getAdapter().getCount());
        assertEquals("کدام خبر امروز برای شما مهم‌تر بود؟", ((NewsItem) list.getAdapter().getItem(0)).getTitle());
        shadowOf(list).performItemClick(0);
        assertEquals("dalvenor://poll?id=502", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDownloadKeepsTheNewsAndThenOpensReading() throws Exception {
        // Besides id and title, the download screen receives sort, section, sectionTitle and
        // listType extras. Empty strings stand for no section.
        DownloadNewsActivity screen = open(DownloadNewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadNewsActivity.class)
                .putExtra("id", "latest").putExtra("title", "آخرین اخبار").putExtra("sort", "latest").putExtra("section", "")
                .putExtra("sectionTitle", "").putExtra("listType", "term"));
        // The wait ends when the start button is visible again. The 20000 ms timeout leaves time
        // for 3 list pages, an empty fourth page and 22 detail requests made one after another.
        View start = screen.findViewById(R.id.start_download);
        start.performClick();
        // 3 pages and an empty fourth, then 22 details one after another
        assertTrue(await(() -> start.getVisibility() == View.VISIBLE, 20000));
        assertEquals("۲۲", ((TextView) screen.findViewById(R.id.current_progress)).getText().toString());
        // The detail of 1001, with its body, is now in the app's cache under CacheKeys.detailKey.
        // That is what the download keeps for offline reading.
        NewsItem kept = MainApplication.getCache().get(CacheKeys.detailKey("1001"), NewsItem.class, NewsItem.class);
        assertEquals("نمایندگان مجلس امروز درباره لایحه بودجه سال آینده گفتگو کردند.", kept.getBody());

        // Once the download has finished, the same button finishes the screen instead of starting
        // another download.
        start.performClick();
        assertTrue(screen.isFinishing());
    }
}
