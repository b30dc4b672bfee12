/*
 * Robolectric tests for the data widgets, covering the special dashboard tiles, a widget shown
 * inline in a news list, the charge screen's shortcut offer and two home-screen widget providers.
 * firstFigure reads the first label out of the nested rows a widget builds and gives null until
 * that shape exists, so await can poll it while data loads. HomeScreen stands in for the
 * launcher's AppWidgetManager: it keeps the RemoteViews a provider's onUpdate pushes and inflates
 * them so the test can click and read them.
 */
package com.dalvenor.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalvenor.app.Dashboard.DashboardSpecialActivity;
import com.dalvenor.app.NewsList.NewsListTermActivity;
import com.dalvenor.app.Widgets.Charge.ChargeActivity;
import com.dalvenor.app.Widgets.Charge.ChargeProvider;
import com.dalvenor.app.Widgets.WidgetWeatherProvider;
import com.dalvenor.app.dialogs.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends ServerTestCase, which supplies the server state that the widget figures below come from.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends ServerTestCase {

    /** The first figure's name in a widget's rows, once they are loaded. */
    private static String firstFigure(ViewGroup container) {
        // Nothing loaded yet.
        if (container.getChildCount() == 0)
            return null;
        View view = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // The row is taken as loaded only when the first child of the first group is a
        // LinearLayout with exactly two children; any other shape gives null so polling continues.
        if (!(view instanceof LinearLayout) || ((LinearLayout) view).getChildCount() != 2)
            return null;
        // The label is the first child of the row's first group, for example "سکه تمام" for the
        // gold widget.
        return ((TextView) ((ViewGroup) ((LinearLayout) view).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theSpecialDashboardOpensEachWidgetScreenWithItsFigures() throws Exception {
        DashboardSpecialActivity special = Robolectric.buildActivity(DashboardSpecialActivity.class).setup().get();
        int[] tiles = {R.id.weather, R.id.gold, R.id.car, R.id.bourse, R.id.sport_table, R.id.box_office};
        // figures[i] is the first label expected on the screen opened by tiles[i]; the two arrays
        // must stay in the same order.
        String[] figures = {"تهران", "سکه تمام", "پژو ۲۰۶", "شاخص کل", "پرسپولیس", "فیلم یک"};
        for (int i = 0; i < tiles.length; i++) {
            special.findViewById(tiles[i]).performClick();
            Intent widget = shadowOf(special).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<Activity> screenClass = (Class<Activity>) Class.forName(widget.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, widget).setup().get();
            ViewGroup frame = (ViewGroup) screen.findViewById(R.id.frame_layout);
            String figure = figures[i];
            // The class name is the failure message, so a failing loop pass names the widget
            // screen.
            assertTrue(screenClass.getName(), await(() -> figure.equals(firstFigure(frame))));
        }
    }

    @Test
    public void aWidgetSectionOfAListShowsTheWidgetInPlaceOfTheNews() throws Exception {
        NewsListTermActivity screen = Robolectric.buildActivity(NewsListTermActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsListTermActivity.class)
                        .putExtra("id", "economy").putExtra("title", "اقتصادی")).setup().get();
        ViewGroup sections = (ViewGroup) screen.findViewById(R.id.sections);
        assertTrue(await(() -> sections.getChildCount() > 0));
        View gold = null;
        // Finds the section whose label reads "قیمت طلا"; if no section matches, gold stays null
        // and the click below throws.
        for (int i = 0; i < sections.getChildCount(); i++)
            if (((TextView) sections.getChildAt(i)).getText().toString().equals("قیمت طلا"))
                gold = sections.getChildAt(i);
        gold.performClick();
        // Choosing a widget section hides the news list and shows the widget in list_fragment.
        assertEquals(View.GONE, screen.findViewById(R.id.news_list).getVisibility());
        ViewGroup inline = (ViewGroup) screen.findViewById(R.id.list_fragment);
        assertTrue(await(() -> "سکه تمام".equals(firstFigure(inline))));
    }

    @Test
    public void theChargeScreenOffersItsShortcutOnTheFirstCloseOnly() throws Exception {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        charge.findViewById(R.id.credit).performClick();
        Intent dial = shadowOf(charge).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The credit tile opens the dialer with the code as the URI's scheme-specific part.
        assertEquals("*140*1#", dial.getData().getSchemeSpecificPart());

        charge.finish();
        // The first finish is held back: the activity is not finishing and a MessageDialog offers
        // the shortcut.
        assertFalse(charge.isFinishing());
        MessageDialog offer = (MessageDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) offer.findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
        // Accepting with the first button finishes the screen and broadcasts the shortcut install,
        // read as the last broadcast sent.
        assertTrue(charge.isFinishing());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's launch intent is marked with source=shortcut, which the second screen is
        // built from.
        assertEquals("shortcut", opens.getStringExtra("source"));

        ChargeActivity again = Robolectric.buildActivity(ChargeActivity.class, opens).setup().get();
        // Cleared after setup, so any dialog seen afterwards could only come from the finish call
        // below.
        ShadowDialog.reset();
        again.finish();
        assertTrue(again.isFinishing());
        // Opened from the shortcut, finish goes through straight away and no offer dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The home screen's side: keeps the views an update sends and shows them. */
    private static class HomeScreen extends AppWidgetManager {
        /**
         * Holds only the views of the latest update; each update replaces them.
         */
        RemoteViews views;

        HomeScreen() {
            // Built on the application context with null for the manager's service; only
            // updateAppWidget is overridden for the providers to call.
            super(RuntimeEnvironment.getApplication(), null);
        }

        @Override
        public void updateAppWidget(ComponentName provider, RemoteViews views) {
            this.views = views;
        }

        View show() {
            // Applies the RemoteViews into a new FrameLayout parent on each call, so every call
            // gives a freshly inflated view tree.
            return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void anUpdateOfEachHomeScreenWidgetFillsItsViews() throws Exception {
        HomeScreen home = new HomeScreen();
        // One widget id is passed; the provider's views end up in home through updateAppWidget.
        new ChargeProvider().onUpdate(RuntimeEnvironment.getApplication(), home, new int[]{1});
        home.show().findViewById(R.id.buy_charge).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The charge widget's button places a call directly with ACTION_CALL, unlike the charge
        // screen's ACTION_DIAL.
        assertEquals("*789*2332*1#", call.getData().getSchemeSpecificPart());

        new WidgetWeatherProvider().onUpdate(RuntimeEnvironment.getApplication(), home, new int[]{2});
        // Updating the weather provider replaces the charge views, and its temperature field shows
        // text starting with "Time = ".
        assertTrue(((TextView) home.show().findViewById(R.id.weather_temp)).getText().toString().startsWith("Time = "));
    }
}
