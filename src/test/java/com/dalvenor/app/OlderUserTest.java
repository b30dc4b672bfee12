/*
 * Drives the older side-menu screens of MainActivity under Robolectric against the test server
 * from ServerTestCase. It covers login, register, logout, star and read-later lists, sync, source
 * choice and a bookmarks table upgrade. menu and item click a side-menu row by id, drain the main
 * looper and return the view of the fragment tagged "content", so later lookups run on the screen
 * just shown. logIn and loggedIn build on item to reach a logged-in main screen. Server calls
 * finish off the main thread, so tests poll with await, and several tests point the SERVER_KEY
 * preference at a failing address and later restore it, so the order of those edits matters.
 */
package com.dalvenor.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.user.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.dalvenor.app.MainScreenTest.open;
import static com.dalvenor.app.MainScreenTest.row;
import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older user, bookmarks, sync and sources screens of the older main screen's side menu. */
@RunWith(RobolectricTestRunner.class)
public class OlderUserTest extends ServerTestCase {

    /**
     * The menu list sits in the behind fragment's view, so main must be open and that fragment's
     * view created, or getView() returns null and this throws.
     */
    private static ListView menu(MainActivity main) {
        return (ListView) main.dashboardBehindFragment.getView().findViewById(R.id.behind_list);
    }

    /** Opens a side-menu item and returns the view of the content it shows. */
    static android.view.View item(MainActivity main, String id) {
        // row turns the id into a list position; idling afterwards lets the fragment transaction
        // commit before the lookup. Items that open a fragment tagged "list" instead, such as
        // bookmarks, make this return null.
        shadowOf(menu(main)).performItemClick(row(menu(main), id));
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
        return content == null ? null : content.getView();
    }

    /** Logs in through the older login of the side menu. */
    static void logIn(MainActivity main, String password) {
        // Fails at once if the signin item does not show the login form.
        android.view.View login = item(main, "signin");
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        ((EditText) login.findViewById(R.id.loginEmail)).setText("sara@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        // The click only starts the request; callers must await its result.
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void theOlderLoginLogsInOnBothSidesAndAWrongPasswordIsRefused() throws Exception {
        MainActivity main = open();
        // Croutons left by earlier steps are cleared so shows() can only match the message this
        // login raises.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        logIn(main, "wrong");
        assertTrue(await(() -> shows(main, "ایمیل یا کلمه عبور نادرست است.")));
        assertFalse(new SessionManager(main).isLoggedIn());

        // The second attempt reopens the signin item and fills the form again rather than reusing
        // the failed one.
        logIn(main, "secret1");
        assertTrue(await(() -> new SessionManager(main).isLoggedIn()));
        assertTrue(MainApplication.getUserSession().isLoggedIn());
        assertEquals("سارا رضایی", MainApplication.getUserSession().getUser().getName());
        // the newer screens' requests name the user: a like counts
        android.view.View like = SocialTest.photos().findViewById(R.id.like_button);
        assertTrue(await(() -> like.getVisibility() == android.view.View.VISIBLE));
        like.performClick();
        assertTrue(await(() -> server.likes("1005") == 1));
        // A successful login restarts MainActivity; open() then builds a fresh instance whose menu
        // header greets the user by name.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = open();
        assertEquals("سارا رضایی عزیز خوش آمدید! ", ((TextView) again.dashboardBehindFragment.getView().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theOlderRegisterRefusesATakenEmailAndLogsTheNewUserIn() throws Exception {
        MainActivity main = open();
        // The register link replaces the content fragment, so the looper is idled before the view
        // is looked up again.
        item(main, "signin").findViewById(R.id.btnLinkToRegisterScreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View register = main.getSupportFragmentManager().findFragmentByTag("content").getView();
        EditText email = (EditText) register.findViewById(R.id.register_email);
        assertTrue(register.findViewById(R.id.btn_register).isShown());
        assertFalse(register.findViewById(R.id.register_mobile).isShown());
        ((EditText) register.findViewById(R.id.register_name)).setText("نیما");
        ((EditText) register.findViewById(R.id.register_password)).setText("secret2");
        // A taken email puts its error on the email field itself, which is why the check reads
        // getError() and not the window.
        email.setText("sara@example.com");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(await(() -> "این ایمیل پیش از این ثبت شده است.".equals(String.valueOf(email.getError()))));
        // Only the email changes; the name and password typed earlier stay and are sent again.
        email.setText("nima@example.com");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(await(() -> new SessionManager(main).isLoggedIn()));
        assertEquals("نیما", MainApplication.getUserSession().getUser().getName());
        assertNotNull(MainApplication.getUserSession().getUser().getToken());
    }

    /** Whether the page's loading, once shown with the message, is hidden again. */
    private static boolean loadingEnded(android.view.View page, int message) {
        // Checking the text as well as GONE proves the loading was shown for this action and then
        // hidden, not that it was never shown at all.
        return ((TextView) page.findViewById(R.id.loading_text)).getText().toString().equals(page.getContext().getString(message))
                && page.findViewById(R.id.loading_wrapper).getVisibility() == android.view.View.GONE;
    }

    @Test
    public void anOlderLoginOrRegisterThatTheServerFailsHidesItsLoading() throws Exception {
        MainActivity main = open();
        // Requests go to a path the server does not serve, so both the login and the register
        // fail; the change takes effect for screens already open.
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, server.root() + "gone/").commit();
        logIn(main, "secret1");
        android.view.View login = main.getSupportFragmentManager().findFragmentByTag("content").getView();
        assertTrue(await(() -> loadingEnded(login, R.string.loading_login)));

        // The register link is taken from the same login view captured above.
        login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View register = main.getSupportFragmentManager().findFragmentByTag("content").getView();
        ((EditText) register.findViewById(R.id.register_name)).setText("نیما");
        ((EditText) register.findViewById(R.id.register_password)).setText("secret2");
        ((EditText) register.findViewById(R.id.register_email)).setText("nima@example.com");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(await(() -> loadingEnded(register, R.string.loading_register)));
    }

    @Test
    public void theNewerLoginIsALoginOfTheOlderScreensAndTheOlderLogoutLogsOutBoth() throws Exception {
        // The newer login happens before open(), so the older SessionManager already sees a
        // logged-in user at start.
        SocialTest.logIn();
        MainActivity main = open();
        assertTrue(new SessionManager(main).isLoggedIn());
        android.view.View account = item(main, "account");
        assertEquals("سارا رضایی", ((TextView) account.findViewById(R.id.user_name)).getText().toString());
        assertFalse(account.findViewById(R.id.change_password_button).isShown());
        account.findViewById(R.id.logout_button).performClick();
        // Logout clears the shared session and its token at once, so no await is needed.
        assertFalse(MainApplication.getUserSession().isLoggedIn());
        assertNull(MainApplication.getUserSession().getUser().getToken());
    }

    /** The main screen after the older login, with the side menu's badge rows drawn. */
    private MainActivity loggedIn() throws Exception {
        // The first open() logs in, and the second gives the fresh activity after the restart.
        // Calling getView on the badge rows creates badge views such as
        // FlagHandler.readItLaterBadgeView before the tests read them.
        logIn(open(), "secret1");
        assertTrue(await(() -> MainApplication.getUserSession().isLoggedIn()));
        MainActivity main = open();
        for (String id : new String[] {"bookmarks", "readitlater"})
            menu(main).getAdapter().getView(row(menu(main), id), null, menu(main));
        return main;
    }

    @Test
    public void aStarAndAReadLaterReachTheServerAndTheirListsAndReadLaterRemovesWithUndo() throws Exception {
        MainActivity main = loggedIn();
        com.dalvenor.app.news_list.NewsListFragment latest = MainScreenTest.openTile(main, 0);
        // Starring the detail of the first tile's first item must add 1022 to the server's kind-1
        // flags; the swipe on row 2 must add 1021 to kind 2 and set the badge to 1.
        OlderNewsTest.detail(main, latest, 0).getView().findViewById(R.id.news_detail_fav).performClick();
        assertTrue(await(() -> server.flags("1", 1).contains("1022")));
        OlderNewsTest.swipe(latest.lv, 2);
        assertTrue(await(() -> server.flags("1", 2).contains("1021")));
        assertEquals("1", com.dalvenor.app.database.FlagHandler.readItLaterBadgeView.getText().toString());

        // Each menu item is opened from home; the list appears under the tag "list", so item
        // returns null and the fragment is looked up by that tag.
        main.backToHome();
        item(main, "bookmarks");
        com.dalvenor.app.news_list.NewsListFragment bookmarks = (com.dalvenor.app.news_list.NewsListFragment)
                main.getSupportFragmentManager().findFragmentByTag("list");
        assertEquals("1022", bookmarks.data.get(0).get("id"));

        main.backToHome();
        item(main, "readitlater");
        com.dalvenor.app.news_list.NewsListFragment later = (com.dalvenor.app.news_list.NewsListFragment)
                main.getSupportFragmentManager().findFragmentByTag("list");
        assertEquals("1021", later.data.get(0).get("id"));
        // The looper is idled before the swipe so the list has finished loading.
        OlderNewsTest.idle();
        OlderNewsTest.swipe(later.lv, 1);
        // The swipe removes the row locally at once, but the server removal must be awaited; undo
        // then restores both the row and the server flag.
        assertEquals(0, later.data.size());
        assertTrue(await(() -> !server.flags("1", 2).contains("1021")));
        OlderNewsTest.undo();
        assertEquals(1, later.data.size());
        assertTrue(await(() -> server.flags("1", 2).contains("1021")));
    }

    /**
     * A minimal item for FlagHandler.add, with a fixed timestamp so each call builds the same map.
     */
    private static java.util.HashMap<String, String> news(String id) {
        java.util.HashMap<String, String> item = new java.util.HashMap<String, String>();
        item.put("id", id);
        item.put("title", "خبر " + id);
        item.put("timestamp", "1766100000");
        return item;
    }

    @Test
    public void aSyncSendsTheFlagsSetOfflineAndFetchesTheServersOnes() throws Exception {
        MainActivity main = loggedIn();
        com.dalvenor.app.database.FlagHandler flags = new com.dalvenor.app.database.FlagHandler(main);
        flags.add(news("1021"), 2);
        assertTrue(await(() -> server.flags("1", 2).contains("1021")));
        // Deleting the local row leaves 1021 only on the server, so the sync below must fetch it
        // back.
        new com.dalvenor.app.database.DatabaseHandler(main).getWritableDatabase().delete("bookmarks", "nid = ?", new String[] {"1021"});
        String root = prefs.getString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "");
        // Port 1 refuses connections, so 1022 is stored only locally.
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "http://127.0.0.1:1/").commit();
        flags.add(news("1022"), 1);
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, root).commit();
        // Even after the root is restored, the shorter wait must end without 1022 arriving,
        // proving that only the sync sends it.
        assertFalse(await(() -> server.flags("1", 1).contains("1022"), 500));

        // The sync icon opens a dialog, and the first child of buttons_wrapper confirms it.
        main.dashboardBehindFragment.getView().findViewById(R.id.sync_icon).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) dialog.findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
        // The sync must work both ways: 1022 goes up to the server and 1021 comes back into the
        // local flags.
        assertTrue(await(() -> server.flags("1", 1).contains("1022") && flags.isFlaged("1021", 2)));
        assertTrue(await(() -> new SessionManager(main).getCurrentUser().get("last_sync") != null));
    }

    @Test
    public void droppingASourceAsksBeforeLeavingAndSavesTheChoiceOnTheServer() throws Exception {
        MainActivity main = loggedIn();
        android.view.View page = item(main, "customize_source");
        ListView sources = (ListView) page.findViewById(R.id.sources_list);
        OlderNewsTest.idle();
        // Leading HEADER rows are skipped to find the first real source; clicking it drops that
        // source.
        int first = 0;
        while ("HEADER".equals(((java.util.HashMap<?, ?>) sources.getAdapter().getItem(first)).get("id")))
            first++;
        Object dropped = ((java.util.HashMap<?, ?>) sources.getAdapter().getItem(first)).get("id");
        shadowOf(sources).performItemClick(first);

        // a save the server fails ends its loading and says so; the next one saves
        String root = prefs.getString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "");
        // On the first back press the confirmed save fails, the loading must end and a connection
        // error must show; the root is then restored so the second back press saves.
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, root + "gone/").commit();
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        for (int i = 0; i < 2; i++) {
            page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.change_not_saved), ((TextView) ask.findViewById(R.id.message)).getText().toString());
            ((android.view.ViewGroup) ask.findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
            if (i == 0) {
                assertTrue(await(() -> loadingEnded(page, R.string.save_on_server) && shows(main, main.getString(R.string.connection_error_occurred))));
                prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, root).commit();
            }
        }
        assertTrue(await(() -> server.sources("1") != null));
        assertFalse(server.sources("1").contains(dropped));
        // For example, with 8 rows of which one is a leading header, first is 1 and the server
        // must hold 8 − 1 − 1 = 6 sources. This count holds only when no headers come after first.
        assertEquals(sources.getAdapter().getCount() - first - 1, server.sources("1").size());
        // The local SourceHandler list must also lose the dropped source.
        assertTrue(await(() -> !new com.dalvenor.app.database.SourceHandler(main).getAllSources().contains(dropped)));
    }

    static boolean shows(MainActivity main, String text) {
        return OlderNewsTest.shows(main.getWindow().getDecorView(), text);
    }

    @Test
    public void onAnInstallUpgradedFromVersion11TheBookmarksKeepTheirNewsType() {
        // bookmarks as version 11 had it: its upgrade appends news_type after sync
        ElectionTest.install(11, "type INTEGER, read INTEGER, sync INTEGER");
        HashMap<String, String> news = new HashMap<String, String>();
        news.put("id", "1022");
        news.put("title", "خبر");
        news.put("timestamp", "1700000000");
        news.put("newsType", "image");
        FlagHandler flags = new FlagHandler(open());
        flags.add(news, FlagHandler.BOOKMARK_FLAG, 1, false);
        assertEquals("image", flags.getAllFlags(FlagHandler.BOOKMARK_FLAG).get(0).get("newsType"));
    }
}
