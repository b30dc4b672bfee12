/*
 * Drives two screens against the in-process news server: the search screen, whose suggestion list
 * appears only after a second typed character and whose picked suggestion fills the news list, and
 * the photo viewer, which starts on one image of three, is swiped to the next, and is asked to
 * save and share it. Each test waits on asynchronous loading through StartTest.await, which idles
 * the main looper between checks, so the assertions only read state after the server has answered.
 */
package com.dalvenor.app;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_detail.images.HackyViewPager;
import com.dalvenor.app.news_detail.images.PhotoViewActivity;
import com.dalvenor.app.news_list.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.dalvenor.app.MainScreenTest.open;
import static com.dalvenor.app.MainScreenTest.press;
import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndPhotosTest extends ServerTestCase {

    @Test
    public void twoTypedCharactersSuggestMatchingTopicsAndASuggestionOpensItsNews() throws Exception {
        MainActivity main = open();
        press(main, KeyEvent.KEYCODE_SEARCH);
        // After the search key, the fragment tagged "content" holds the search views, and the
        // results view stays hidden while the query box and the suggestion list show.
        android.view.View search = main.getSupportFragmentManager().findFragmentByTag("content").getView();
        EditText query = (EditText) search.findViewById(R.id.search_edit_query);
        ListView suggestions = (ListView) search.findViewById(R.id.search_suggestion);
        assertTrue(query.isShown() && suggestions.isShown());
        assertFalse(search.findViewById(R.id.search).isShown());

        query.setText("خ");
        // The condition never holds, so this only idles the main looper for the full 500 ms, time
        // enough for any request a single character could have started; the adapter must still be
        // null afterwards.
        await(() -> false, 500);
        assertNull(suggestions.getAdapter());

        query.setText("خب");
        assertTrue(await(() -> suggestions.getAdapter() != null));
        ArrayList<String> titles = new ArrayList<String>();
        // Each suggestion is a HashMap of strings, read here by its "title" key and below by its
        // "count" key.
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++)
            titles.add((String) ((HashMap<?, ?>) suggestions.getAdapter().getItem(i)).get("title"));
        assertEquals(Arrays.asList("آخرین اخبار", "خبرگزاری یک", "خبرگزاری دو"), titles);
        // The suggestion at index 1 is the one clicked next; its count of eight matches the eight
        // news ids expected in the list, which with the ad makes nine entries.
        assertEquals("8", ((HashMap<?, ?>) suggestions.getAdapter().getItem(1)).get("count"));

        shadowOf(suggestions).performItemClick(1);
        // Lets the click's fragment change run, so the "list" fragment exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        NewsListFragment list = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        assertTrue(await(() -> list.data.size() > 0));
        ArrayList<String> ids = new ArrayList<String>();
        for (HashMap<String, String> item : list.data)
            ids.add(item.get("id"));
        // source1's eight news, newest first, with the ad after the third
        assertEquals(Arrays.asList("1022", "1018", "1015", "9001", "1014", "1012", "1010", "1003", "1001"), ids);
    }

    /** Swipes a pager from its right edge to its left, to its next page. */
    static void swipeLeft(android.support.v4.view.ViewPager pager) {
        // Worked example for a 320 px wide pager: the finger goes down at x 310, each of the ten
        // moves shifts it by (320 - 20) / 10 = 30 px, so the tenth move lands on x 10, where the
        // up event is sent; all events are at half height and 10 ms apart.
        int width = pager.getWidth(), y = pager.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int step = 1; step <= 10; step++)
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, width - 10 - step * (width - 20) / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10, y, 0));
        // Runs the pager's queued main-looper work, so callers read the page it settled on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePhotoViewerPagesTheImagesFromTheGivenOneSavesAndSharesTheOneOnScreen() throws Exception {
        ArrayList<String> images = new ArrayList<String>();
        for (String id : new String[] {"politics", "economy", "sport"})
            images.add(server.root() + "api/pro/v3/get/image/" + id);
        // Position 1 opens the middle image, and the title later heads the shared text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putStringArrayListExtra("images", images).putExtra("position", 1).putExtra("title", "گزارش تصویری");
        PhotoViewActivity photos = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        HackyViewPager pager = (HackyViewPager) ((android.view.ViewGroup) photos.findViewById(R.id.view_pager_wrapper)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Waits until the pager's last added page has a drawable, so an image has come back from
        // the server before the swipe.
        assertTrue(await(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null));

        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());

        File saved = new File(Environment.getExternalStorageDirectory(), "dalvenor/images");
        assertTrue(shadowOf(photos).clickMenuItem(PhotoViewActivity.MENU_SAVE));
        assertEquals(1, saved.listFiles().length);

        assertTrue(shadowOf(photos).clickMenuItem(PhotoViewActivity.MENU_SHARE));
        Intent chooser = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URL is the one at index 2, the page on screen after the swipe, not the
        // starting position 1.
        assertEquals("گزارش تصویری\n" + images.get(2), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
