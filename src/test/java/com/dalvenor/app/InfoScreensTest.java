/*
 * Robolectric tests of the screens opened from the main screen's side menu and of the what's-new
 * notes, run against the inherited test server and preferences. The item helper finds a menu row
 * by its id, taps it, runs the main looper and returns the view of the fragment tagged content. It
 * returns null when no such fragment exists. Settings differs from the other items: it starts its
 * own activity, which the tests build from the started intent. The tests also turn on night mode,
 * clear caches and rewrite stored version codes through the shared preferences.
 */
package com.dalvenor.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.activities.WhatsNewActivity;
import com.dalvenor.app.fragments.SettingsActivity;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.utilities.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.dalvenor.app.MainScreenTest.open;
import static com.dalvenor.app.MainScreenTest.row;
import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends ServerTestCase {

    /** Taps a side-menu item of the main screen and returns the view of the fragment it shows. */
    private static View item(MainActivity main, String id) {
        ListView menu = (ListView) main.dashboardBehindFragment.getView().findViewById(R.id.behind_list);
        // row returns the position whose menu item carries this id, so the tap does not depend on
        // the menu's order.
        shadowOf(menu).performItemClick(row(menu, id));
        // Idling runs the fragment transaction that the tap posts, so the content fragment and its
        // view exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
        return content == null ? null : content.getView();
    }

    @Test
    public void aboutChangelogAndDonateOpenFromTheSideMenu() throws Exception {
        MainActivity main = open();
        // Each item call replaces the content fragment, so about, changelog and donate are checked
        // one after another on the same activity.
        assertEquals("نسخه 1.0", ((TextView) item(main, "about").findViewById(R.id.app_version)).getText().toString());
        assertTrue(((TextView) item(main, "changelog").findViewById(R.id.changelog_text)).getText().toString().startsWith("تازه‌های این نسخه"));

        View donate = item(main, "donate");
        assertEquals(main.getString(R.string.donate_text), ((TextView) donate.findViewById(R.id.donate_text)).getText().toString());
        // The donate button leaves the app with an ACTION_VIEW intent whose URL carries uid 0 and
        // this install's uuid from Api.
        donate.findViewById(R.id.donate_button).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://pay.sample.example?uid=0&uuid=" + new Api(main).uuid(), page.getDataString());
    }

    @Test
    public void contactRefusesEmptyFieldsAndSendsAFilledForm() throws Exception {
        MainActivity main = open();
        View form = item(main, "contact");
        // the form shares its layout with the newer contact screen, whose fields it does not show
        assertTrue(form.findViewById(R.id.ButtonSendFeedback).isShown());
        assertFalse(form.findViewById(R.id.send_button).isShown());
        EditText name = (EditText) form.findViewById(R.id.EditTextName);
        // An empty submit must flag both the name and body fields and send nothing.
        form.findViewById(R.id.ButtonSendFeedback).performClick();
        assertNotNull(name.getError());
        assertNotNull(((EditText) form.findViewById(R.id.EditTextFeedbackBody)).getError());

        name.setText("مریم");
        ((EditText) form.findViewById(R.id.EditTextEmail)).setText("maryam@mail.example");
        ((EditText) form.findViewById(R.id.EditTextFeedbackBody)).setText("سلام");
        form.findViewById(R.id.ButtonSendFeedback).performClick();
        // This waits for two things: the server has received exactly one message, and the main
        // screen has hidden its content frame after the reply.
        assertTrue(await(() -> server.contactMessages().size() == 1 && main.contentFrame.getVisibility() != View.VISIBLE));
        Map<String, String> sent = server.contactMessages().get(0);
        // Joining the four fields with spaces lets one assertion check them all, and type 0 is the
        // value this form sends.
        assertEquals("مریم maryam@mail.example سلام 0", sent.get("name") + " " + sent.get("email") + " " + sent.get("message") + " " + sent.get("type"));
        // The sender's name is also kept in preferences under user_name.
        assertEquals("مریم", prefs.getString("user_name", ""));
    }

    @Test
    public void aContactFormWhoseReplyComesAfterTheScreenClosedIsSentWithoutACrash() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View form = item(controller.get(), "contact");
        ((EditText) form.findViewById(R.id.EditTextName)).setText("مریم");
        ((EditText) form.findViewById(R.id.EditTextEmail)).setText("maryam@mail.example");
        ((EditText) form.findViewById(R.id.EditTextFeedbackBody)).setText("سلام");
        View loading = form.findViewById(R.id.loading_wrapper);
        // The existing comment says the server holds its reply while this block keeps the lock, so
        // the click and the teardown happen while the request is still open.
        synchronized (server) {
            // the server holds its reply while the user leaves the app
            form.findViewById(R.id.ButtonSendFeedback).performClick();
            // The loading view must show first, which proves the request started before the screen
            // was destroyed.
            assertTrue(await(() -> loading.getVisibility() == View.VISIBLE));
            controller.pause().stop().destroy();
        }
        // After the lock is released the reply arrives, and the form hides its loading view
        // without failing on the destroyed activity.
        assertTrue(await(() -> server.contactMessages().size() == 1 && loading.getVisibility() == View.GONE));
    }

    @Test
    public void settingsTogglesAPreferenceOncePerTapAndClearsTheCache() throws Exception {
        MainActivity main = open();
        // Opening the first tile here stores its list of eleven, so the later empty result can
        // only mean the cache was cleared.
        assertEquals(11, MainScreenTest.openTile(main, 0).data.size());
        main.backToHome();
        // The settings item starts an activity instead of showing a fragment, so the helper's
        // return value is ignored.
        item(main, "settings");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = (ListView) settings.findViewById(android.R.id.list);

        // a tap on the row, then a press on the selected row (the preference's own click)
        View nightMode = list.getAdapter().getView(0, null, list);
        // The row's own click sets night mode on, and the list's item click on the same row sets
        // it off again. Each tap therefore toggles exactly once.
        nightMode.performClick();
        assertTrue(prefs.getBoolean("night_mode", false));
        shadowOf(list).performItemClick(0);
        assertFalse(prefs.getBoolean("night_mode", true));
        // A fresh row view must reflect the stored value in its checkbox.
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).isChecked());

        // A dummy entry in the images preferences makes the clearing visible.
        settings.getSharedPreferences("images", 0).edit().putString("a", "b").commit();
        ((LinearLayout) settings.findViewById(R.id.clear_cache)).performClick();
        assertTrue(settings.getSharedPreferences("images", 0).getAll().isEmpty());
        assertEquals(settings.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
        // After clearing, a toast confirms it and the settings screen finishes.
        assertTrue(settings.isFinishing());
        // the list shown before is no longer kept: without the server it comes empty
        prefs.edit().putString(com.dalvenor.app.common.AppConfig.SERVER_KEY, "http://127.0.0.1:1/").commit();
        // With the server unreachable and the cache gone, the first tile's list comes back empty.
        assertEquals(0, MainScreenTest.openTile(main, 0).data.size());
    }

    @Test
    public void settingsShowNightModeThatThePopupTurnedOnAndKeepIt() throws Exception {
        MainActivity main = open();
        // The main screen's popup turns night mode on before settings is opened.
        MainScreenTest.popup(main, "night_mode");
        item(main, "settings");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The first settings row must show the value the popup stored.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).isChecked());
        assertTrue(prefs.getBoolean("night_mode", false));

        // pictures no longer fit the width in the older detail screen
        shadowOf(list).performItemClick(2);
        // The detail screen is opened for a news id with the other extras empty, just to render
        // its page.
        android.app.Activity detail = Robolectric.buildActivity(com.dalvenor.app.news_detail.NewsDetailActivity.class, new Intent()
                .putExtra("id", "1022").putExtra("title", "").putExtra("time", "").putExtra("taxonomy_name", "")).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) detail.findViewById(R.id.web_view);
        // The WebView is filled asynchronously, so the test waits until loadDataWithBaseURL has
        // been called.
        assertTrue(await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        // After row 2 is tapped, the width-limiting image style must be absent from the loaded
        // HTML.
        assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("img{max-width:100%;}"));
    }

    @Test
    public void whatIsNewShowsOnceAfterAnUpgrade() throws Exception {
        // These preferences stand for an upgraded install: no longer a first run, stored version
        // 0, and already registered.
        prefs.edit().putBoolean("isFirstRun", false).putInt("appVersionCode", 0).putBoolean("registered", true).commit();
        open();
        Dialog notes = ShadowDialog.getLatestDialog();
        assertNotNull(notes);
        // Resetting the dialog record means the second open counts only its own dialogs. It shows
        // none because the first open stored the current version.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theWhatsNewScreenShowsOncePerVersion() throws Exception {
        MainActivity main = open();
        // the main screen's first run stored this version under the same key
        assertFalse(WhatsNewActivity.showWhatsNewIfNeeded(main, false, R.drawable.ic_launcher, R.array.what_is_new));
        // Setting the stored version back to 0 makes the next call find an older version and show
        // the notes.
        prefs.edit().putInt("appVersionCode", 0).commit();
        assertTrue(WhatsNewActivity.showWhatsNewIfNeeded(main, false, R.drawable.ic_launcher, R.array.what_is_new));
        // Showing them also registers again, which makes two registrations for this uuid counting
        // the first run's.
        assertTrue(await(() -> server.registrations(new Api(main).uuid()) == 2));
        // The version was stored by the call just before, so a repeat returns false.
        assertFalse(WhatsNewActivity.showWhatsNewIfNeeded(main, false, R.drawable.ic_launcher, R.array.what_is_new));

        // The true call started WhatsNewActivity, and that screen shows one row for each entry in
        // the notes array.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WhatsNewActivity screen = Robolectric.buildActivity(WhatsNewActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.bazaarutils_whats_new_notes);
        assertEquals(main.getResources().getStringArray(R.array.what_is_new).length, rows.getChildCount());
        screen.findViewById(R.id.bazaarutils_whats_new_ok_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
