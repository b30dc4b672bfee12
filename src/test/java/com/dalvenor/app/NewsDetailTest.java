/*
 * Tests the news detail screen, its two editor screens and the newspapers screens under
 * Robolectric, against the server that the base class provides. Each test builds an activity from
 * an Intent with extras, then clicks views. It reads the results from widgets, toasts, the
 * WebView's last loaded HTML and the intents the screen starts. When one screen starts another,
 * the test builds the next activity from that started Intent, so the extras reach it exactly as
 * the app passed them. page() waits until the WebView has received its HTML before reading it,
 * because the detail body arrives after setup returns.
 */
package com.dalvenor.app;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.NewsDetail.NewsDetailActivity;
import com.dalvenor.app.NewsDetail.NewsDetailEditActivity;
import com.dalvenor.app.NewsDetail.NewsDetailTagRemovationActivity;
import com.dalvenor.app.NewsList.NewsListTermActivity;
import com.dalvenor.app.Newspaper.NewspapersActivity;
import com.dalvenor.app.Newspaper.NewspapersPhotoActivity;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.dalvenor.app.database.FlagHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends ServerTestCase {



    /**
     * Waits until the WebView's shadow has recorded a loadDataWithBaseURL call, then returns the
     * HTML passed to it. The assertTrue makes a load that never comes fail the test here, rather
     * than as a null dereference on the return line.
     */
    private static String page(NewsDetailActivity screen) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.web_view);
        assertTrue(await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theDetailShowsTheNewsThatAListPassesOrThatAnIdNames() throws Exception {
        // The item carries both a Unix timestamp and a date code. The expected time text is the
        // date code 202512180840 split as 2025/12/18 08:40 in Persian digits.
        NewsItem news = new NewsItem();
        news.setId("1003");
        news.setTitle("پیروزی تیم ملی در بازی دوستانه");
        news.setSource("خبرگزاری یک");
        news.setTimestamp("1766047200");
        news.setDateCode("202512180840");
        // This screen gets a whole NewsItem as the "newsItem" parcelable extra. The second screen
        // below gets only an "id" and a "title", yet its body text is still expected, so that body
        // is loaded by id.
        NewsDetailActivity screen = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsItem", news)).setup().get();
        assertEquals("پیروزی تیم ملی در بازی دوستانه", ((TextView) screen.findViewById(R.id.news_detail_title)).getText().toString());
        assertEquals("۲۰۲۵/۱۲/۱۸ ۰۸:۴۰", ((TextView) screen.findViewById(R.id.news_detail_time)).getText().toString());
        assertTrue(page(screen).contains("تیم ملی فوتبال در دیداری دوستانه با دو گل به پیروزی رسید."));
        // the bookmark needs a logged-in user
        screen.findViewById(R.id.news_detail_fav).performClick();
        // Flag type 1 is the one the bookmark star sets. With no user logged in, the click leaves
        // id 1003 unflagged.
        assertFalse(new FlagHandler(screen).isFlaged("1003", 1));

        NewsDetailActivity byId = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", "1004")
                        .putExtra("title", "آغاز جشنواره فیلم")).setup().get();
        assertTrue(page(byId).contains("جشنواره فیلم امسال با نمایش ده فیلم بلند آغاز شد."));
    }

    /**
     * Builds and sets up an editor screen with an id, a fixed title and a type extra. Passing null
     * still puts the "type" key, with a null value.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, String id, String type) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("id", id).putExtra("title", "آغاز جشنواره فیلم").putExtra("type", type)).setup().get();
    }

    @Test
    public void anEditorUnpublishesANewsAndBroadcastsToAll() throws Exception {
        // The news editor, opened with a null type, hides the tag removal button. The tag editor
        // in the next test hides unpublish, so the type extra decides which actions are shown.
        NewsDetailEditActivity editor = open(NewsDetailEditActivity.class, "1004", null);
        assertEquals(View.GONE, editor.findViewById(R.id.tag_remove).getVisibility());
        editor.findViewById(R.id.news_unpublish).performClick();
        // The toast echoes the action and the id, so waiting for it shows the request has
        // finished. The editor stays open after an unpublish, unlike after a notification.
        assertTrue(await(() -> "انجام شد: unpublish 1004".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(editor.isFinishing());
        // The culture list opened afterwards counts only two news, so the unpublish changed what
        // the server returns for that term.
        NewsListTermActivity culture = Robolectric.buildActivity(NewsListTermActivity.class,
                new Intent().putExtra("id", "culture").putExtra("title", "فرهنگی")).setup().get();
        ListView list = (ListView) culture.findViewById(R.id.news_list);
        // header, the two news still published, footer
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2 + 1));

        ((CheckBox) editor.findViewById(R.id.news_notification_send_to_all)).setChecked(true);
        editor.findViewById(R.id.news_notification).performClick();
        // The notification button hides as soon as it is clicked, before the request ends. The
        // screen finishes only once the request ends, hence the await on isFinishing.
        assertEquals(View.GONE, editor.findViewById(R.id.news_notification).getVisibility());
        assertTrue(await(editor::isFinishing));
    }

    @Test
    public void aTagIsShownAndRemoved() throws Exception {
        NewsDetailEditActivity editor = open(NewsDetailEditActivity.class, "tag7", "tag");
        assertEquals(View.GONE, editor.findViewById(R.id.news_unpublish).getVisibility());
        editor.findViewById(R.id.tag_show).performClick();
        // tag_show starts the removal screen. The title that screen shows proves the title extra
        // was forwarded to it.
        Intent next = shadowOf(editor).getNextStartedActivity();
        NewsDetailTagRemovationActivity tags = Robolectric.buildActivity(NewsDetailTagRemovationActivity.class, next).setup().get();
        assertEquals("آغاز جشنواره فیلم", ((TextView) tags.findViewById(R.id.title)).getText().toString());
        // remove_exclude finishes the removal screen and toasts the action with the tag id "tag7".
        tags.findViewById(R.id.remove_exclude).performClick();
        assertTrue(await(tags::isFinishing));
        assertEquals("انجام شد: remove_exclude tag7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todaysNewspapersShowAndAPaperOpensItsPages() throws Exception {
        // The grid lists 3 papers. The date header is today's date in yyyy/MM/dd, passed through
        // NumberFormatter, so the expected text depends on the clock of the machine running the
        // test.
        NewspapersActivity screen = Robolectric.buildActivity(NewspapersActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.newspapers_grid);
        assertTrue(await(() -> grid.getAdapter() != null));
        assertEquals(3, grid.getAdapter().getCount());
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertEquals(NumberFormatter.format(today), ((TextView) screen.findViewById(R.id.date)).getText().toString());

        // Clicking grid position 1 opens the second paper. The pager shows page "۲" of "/۳": the
        // clicked position plus one, out of the grid's 3 papers.
        shadowOf(grid).performItemClick(1);
        Intent pages = shadowOf(screen).getNextStartedActivity();
        NewspapersPhotoActivity photos = Robolectric.buildActivity(NewspapersPhotoActivity.class, pages).setup().get();
        assertEquals("روزنامه دو", ((TextView) photos.findViewById(R.id.title)).getText().toString());
        assertEquals("صفحه نخست روزنامه دو", ((TextView) photos.findViewById(R.id.description)).getText().toString());
        assertEquals("۲", ((TextView) photos.findViewById(R.id.current_page)).getText().toString());
        assertEquals("/۳", ((TextView) photos.findViewById(R.id.total_page)).getText().toString());

        photos.findViewById(R.id.share_button).performClick();
        // Share starts a chooser. The intent it wraps as EXTRA_INTENT carries a subject made of a
        // fixed prefix word, the paper's title, " - " and the paper's description.
        Intent share = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("روزنامه روزنامه دو - صفحه نخست روزنامه دو", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
