/*
 * Robolectric tests of the election tile against the test server and preferences that
 * ServerTestCase provides. Before each test, install writes the database file by hand and stamps
 * it with an older version, so the app finds an old schema when it opens it. openElection taps the
 * first dashboard tile and waits for the candidate adapter, and the tests build on it to check the
 * page, its cache, candidate actions, the error view, and a reply that arrives after the screen is
 * gone.
 */
package com.dalvenor.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.election.ElectionFragment;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.utilities.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.dalvenor.app.MainScreenTest.open;
import static com.dalvenor.app.MainScreenTest.page;
import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionTest extends ServerTestCase {

    /** An install with database version 12, whose upgrade puts the election tile first on the dashboard. */
    @Before
    public void installVersion12() {
        // bookmarks as version 12 had it, before the column saved
        install(12, "news_type TEXT, type INTEGER, read INTEGER, sync INTEGER");
    }

    /** An install with the database version, its bookmarks' columns after taxonomy_name as given, the other tables as they are. */
    static void install(int version, String bookmarks) {
        Application app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath(DatabaseHandler.DATABASE_NAME);
        // The databases directory may not exist yet in a fresh test app, and openOrCreateDatabase
        // does not create parent directories.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, uid INTEGER, title TEXT,"
                + " time INTEGER, taxonomy_name TEXT, " + bookmarks + ")");
        // The handler's onCreate runs on this same handle after bookmarks is made with its older
        // columns, so the remaining tables are built as the code now defines them.
        new DatabaseHandler(app).onCreate(db);
        // The version is set last, so it overrides anything onCreate left, and closing releases
        // the file before the activity opens it.
        db.setVersion(version);
        db.close();
    }

    /** Taps the election tile and waits for its candidates. */
    private static ListView openElection(MainActivity main) throws Exception {
        // Position 0 is the election tile only because the version-12 setup puts it first.
        shadowOf((GridView) page(main, 0).findViewById(R.id.dashboard_grid)).performItemClick(0);
        // Idling the main looper runs the pending fragment transaction, so the fragment tagged
        // content exists.
        shadowOf(Looper.getMainLooper()).idle();
        View election = ((ElectionFragment) main.getSupportFragmentManager().findFragmentByTag("content")).getView();
        ListView candidates = (ListView) election.findViewById(R.id.candidate_list);
        // This waits up to 3000 ms, and its result is ignored. Callers assert on the list they get
        // back.
        await(() -> candidates.getAdapter() != null, 3000);
        return candidates;
    }

    private static int background(ListView candidates, int position) {
        // Builds a fresh row for the position and reads its background colour. The cast holds only
        // while rows use a plain ColorDrawable.
        return ((ColorDrawable) candidates.getAdapter().getView(position, null, candidates).getBackground()).getColor();
    }

    @Test
    public void theElectionTileShowsBannerMessageAndCandidatesWithTheWinnerMarked() throws Exception {
        MainActivity main = open();
        ListView candidates = openElection(main);
        // The message and banner sit in the list's parent layout, so the lookups go through it.
        View page = (View) candidates.getParent();
        assertEquals("نتیجه انتخابات اعلام شد.", ((TextView) page.findViewById(R.id.message)).getText().toString());
        ImageView banner = (ImageView) page.findViewById(R.id.banner);
        // The banner image arrives after the list, so its drawable is awaited separately.
        assertTrue(await(() -> banner.getDrawable() != null));
        assertEquals(2, candidates.getAdapter().getCount());
        View row = candidates.getAdapter().getView(1, null, candidates);
        assertEquals("مریم کریمی", ((TextView) row.findViewById(R.id.candidate_title)).getText().toString());
        assertEquals("نامزد حزب دو", ((TextView) row.findViewById(R.id.candidate_description)).getText().toString());
        // the results are out: the winner's row is white, the others grey
        assertEquals(Color.parseColor("#ffffff"), background(candidates, 0));
        assertEquals(Color.parseColor("#efefef"), background(candidates, 1));
    }

    @Test
    public void theElectionPageShownAgainWithinThreeMinutesComesFromTheCache() throws Exception {
        MainActivity main = open();
        assertEquals(2, openElection(main).getAdapter().getCount());
        main.backToHome();
        // Pointing the server key at a closed local port makes any new request fail, so the second
        // list of two can only come from what the first open cached.
        prefs.edit().putString(AppConfig.SERVER_KEY, "http://127.0.0.1:1/").commit();
        assertEquals(2, openElection(main).getAdapter().getCount());
    }

    @Test
    public void aCandidateOpensItsNewsList() throws Exception {
        MainActivity main = open();
        shadowOf(openElection(main)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The candidate opens its news in the fragment tagged list, not in content.
        NewsListFragment list = (NewsListFragment) main.getSupportFragmentManager().findFragmentByTag("list");
        // The reply holds two news items, and the first is checked by title.
        assertTrue(await(() -> list.data.size() == 2));
        assertEquals("انتخابات شوراها", list.data.get(0).get("title"));
        assertEquals(View.VISIBLE, main.newsListWrapper.getVisibility());
    }

    @Test
    public void aCandidateIsAddedToTheDashboardAndRemovedAgain() throws Exception {
        MainActivity main = open();
        ListView candidates = openElection(main);
        // The same button view is clicked twice, so the test checks that it toggles: the first
        // click stores id 7002 and the second removes it.
        View button = candidates.getAdapter().getView(1, null, candidates).findViewById(R.id.candidate_button);
        DashboardHandler dashboard = new DashboardHandler(main);
        button.performClick();
        assertTrue(dashboard.isDashboardItem("7002"));
        // This flag makes the main screen rebuild its dashboard when it next goes home.
        assertTrue(main.needToRecreateDashboard);
        button.performClick();
        assertFalse(dashboard.isDashboardItem("7002"));
    }

    @Test
    public void anAddedCandidateShowsOnTheDashboardOnGoingHomeByTheTitle() throws Exception {
        MainActivity main = open();
        ListView candidates = openElection(main);
        candidates.getAdapter().getView(1, null, candidates).findViewById(R.id.candidate_button).performClick();
        // Tapping the action-bar title goes home, and the rebuilt grid must now hold the added
        // candidate.
        main.findViewById(R.id.actionbar_title_wrapper).performClick();
        GridView tiles = (GridView) page(main, 0).findViewById(R.id.dashboard_grid);
        boolean shown = false;
        // The OR over every tile passes if any tile has the id, wherever the app placed it.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++)
            shown |= "7002".equals(((java.util.HashMap<?, ?>) tiles.getAdapter().getItem(i)).get("id"));
        assertTrue(shown);
    }

    @Test
    public void aFailedElectionRequestShowsTheErrorAndItsButtonAsksAgain() throws Exception {
        MainActivity main = open();
        // Adding a path segment to the root makes the election request fail while the server stays
        // up.
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root() + "elsewhere/").commit();
        shadowOf((GridView) page(main, 0).findViewById(R.id.dashboard_grid)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        View election = main.getSupportFragmentManager().findFragmentByTag("content").getView();
        assertTrue(await(() -> election.findViewById(R.id.error_occurred).getVisibility() == View.VISIBLE));
        // Once the error shows, the loading view must be gone so the two never overlap.
        assertEquals(View.GONE, election.findViewById(R.id.loading_message_wrapper).getVisibility());

        // The root is restored before the retry, so only the try-again button's new request can
        // fill the list with two candidates.
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root()).commit();
        election.findViewById(R.id.try_again).performClick();
        ListView candidates = (ListView) election.findViewById(R.id.candidate_list);
        assertTrue(await(() -> candidates.getAdapter() != null && candidates.getAdapter().getCount() == 2));
    }

    @Test
    public void aReplyComingAfterTheScreenClosedIsOnlyCached() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf((GridView) page(screen.get(), 0).findViewById(R.id.dashboard_grid)).performItemClick(0);
        // Running the pending transactions starts the fragment and its request before the activity
        // is torn down.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        // The screen is destroyed while the request is in flight.
        screen.pause().stop().destroy();
        FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
        // The cache file must still appear, which shows that the late reply is written even though
        // no view remains to show it.
        assertTrue(await(() -> cache.isCached(ElectionFragment.cacheFileName(), 60000)));
    }
}
