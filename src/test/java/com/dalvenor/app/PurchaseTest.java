/*
 * Robolectric tests of the in-app purchase flows, plus checks on the ad bar, ad list and banner
 * views. The donation, premium and ad-removal screens run against a fake billing store whose
 * static paid flag decides whether a purchase succeeds, and the test server's completed orders
 * show what reached the backend. Before each test the store app's package is installed, the store
 * is set unpaid and every owned purchase is consumed, so no test starts with leftover purchases.
 * After each test the store is set unpaid again. Two helpers tap a product row once it has loaded
 * and read the latest message dialog's text.
 */
package com.dalvenor.app;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.app.Adview.AdadView;
import com.dalvenor.app.Adview.BannerView;
import com.dalvenor.app.NewsList.InstallationAppActivity;

import com.dalvenor.app.Activities.DonationActivity;
import com.dalvenor.app.Activities.PremiumUserActivity;
import com.dalvenor.app.Activities.RemoveAdsActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.dialogs.MessageDialog;

import ir.cafebazaar.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ServerTestCase {

    @Before
    public void installTheStoreUnpaid() {
        // Registering a package with this name makes the store look installed; the first test
        // deletes it to reach the missing-store path.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        InAppBilling.setPaid(false);
        // Consuming each owned purchase by the token at index 4 of its row stops a purchase left
        // by an earlier test from being completed by the next screen.
        for (String[] owned : InAppBilling.getPurchases())
            InAppBilling.consume(owned[4]);
    }

    @After
    public void leaveTheStoreUnpaid() {
        // The paid flag is static, so it is reset here to keep it from carrying into later tests
        // that use the same billing class.
        InAppBilling.setPaid(false);
    }

    /** Taps the product button of the given row once the products have arrived. */
    private static void buy(Activity screen, int row) throws Exception {
        // Product buttons are added to this wrapper only after the products arrive; waiting until
        // it has more than row children keeps the click from indexing a missing child. Row 0 is
        // the first product.
        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.buttons_wrapper);
        assertTrue(await(() -> buttons.getChildCount() > row));
        buttons.getChildAt(row).performClick();
    }

    private static String dialogText() {
        // Casts the latest dialog to MessageDialog, so a test that left some other dialog on top
        // would fail with a ClassCastException here.
        return ((TextView) ((MessageDialog) ShadowDialog.getLatestDialog()).getMessageView()).getText().toString();
    }

    @Test
    public void withoutTheStoreAppTheDonationScreenCloses() {
        // With the store package removed before the screen is built, the screen finishes during
        // setup and shows a toast instead of loading products.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.farsitel.bazaar");
        DonationActivity screen = Robolectric.buildActivity(DonationActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("برای پرداخت آنلاین باید نرم افزار کافه بازار را نصب داشته باشید!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnpaidDonationRecordsNothingAndAPaidOneIsVerifiedAndCompletedOnce() throws Exception {
        DonationActivity screen = Robolectric.buildActivity(DonationActivity.class).setup().get();
        // While the store is unpaid, the first product fails with the failure message and the
        // server records no order.
        buy(screen, 0);
        assertEquals("پرداخت انجام نشد.", dialogText());
        assertTrue(server.completedOrders().isEmpty());

        // Once the store is paid, the second product is bought; the test waits for exactly one
        // completed order and for the success dialog that names that product.
        InAppBilling.setPaid(true);
        buy(screen, 1);
        assertTrue(await(() -> server.completedOrders().size() == 1));
        assertTrue(await(() -> dialogText().startsWith("خرید «حمایت بزرگ» ثبت شد.")));
        // consumed in the store, so a new screen finds nothing left to complete
        assertTrue(InAppBilling.getPurchases().isEmpty());
        // A fresh screen reloads the donor list, which now shows the anonymous amount, while the
        // order count stays at one, so the earlier purchase is not completed twice.
        DonationActivity again = Robolectric.buildActivity(DonationActivity.class).setup().get();
        TextView donors = (TextView) again.findViewById(R.id.most_donated);
        assertTrue(await(() -> donors.getText().toString().equals("ناشناس: ۵۰٬۰۰۰ تومان")));
        assertEquals(1, server.completedOrders().size());
    }

    @Test
    public void aPurchaseWithoutDeveloperPayloadIsASecurityError() throws Exception {
        // A paid purchase with an empty developer payload is put in the store before the screen
        // opens, so the screen meets it during its startup check of owned purchases.
        InAppBilling.setPaid(true);
        InAppBilling.purchase("donate_small", "");
        Robolectric.buildActivity(DonationActivity.class).setup().get();
        assertTrue(await(() -> "خطای امنیتی در هنگام خرید رخ داده است!".equals(ShadowToast.getTextOfLatestToast())));
        // The always-false condition lets the wait run until it gives up, which gives any late
        // completion time to reach the server before the empty check.
        await(() -> false);
        assertTrue(server.completedOrders().isEmpty());
    }

    @Test
    public void eachPurchaseScreenTakesOnlyItsOwnProductsFromTheStore() throws Exception {
        // Three owned purchases, one per product and each with its own payload, are placed in the
        // store; each screen is expected to complete only the products it sells.
        SocialTest.logIn();
        InAppBilling.setPaid(true);
        for (String sku : new String[]{"premium_month", "remove_ads", "donate_small"})
            InAppBilling.purchase(sku, "payload-" + sku);
        Robolectric.buildActivity(DonationActivity.class).setup();
        // The donation screen completes only donate_small and consumes it, leaving two purchases
        // in the store.
        assertTrue(await(() -> server.completedOrders().size() == 1));
        assertEquals("donate_small", server.completedOrders().values().iterator().next());
        assertEquals(2, InAppBilling.getPurchases().size());

        // The premium screen completes premium_month, and the one-second wait for remove_ads must
        // return false. Two purchases still remain, so the premium purchase is completed on the
        // server without being consumed.
        Robolectric.buildActivity(PremiumUserActivity.class).setup();
        assertTrue(await(() -> server.completedOrders().size() == 2));
        assertTrue(server.completedOrders().containsValue("premium_month"));
        assertFalse(await(() -> server.completedOrders().containsValue("remove_ads"), 1000));
        assertEquals(2, InAppBilling.getPurchases().size());
    }

    @Test
    public void aPaidPremiumMakesTheUserPremiumOnTheServer() throws Exception {
        SocialTest.logIn();
        PremiumUserActivity screen = Robolectric.buildActivity(PremiumUserActivity.class).setup().get();
        // The advantage button opens a message dialog that describes the premium user.
        screen.findViewById(R.id.advantage_button).performClick();
        assertTrue(dialogText().startsWith("کاربر ویژه"));
        buy(screen, 0);
        assertEquals("پرداخت انجام نشد.", dialogText());
        assertFalse(server.isPremium("1"));

        // After the unpaid attempt fails, a paid attempt on the same row must make user "1"
        // premium on the server and record premium_month as the order.
        InAppBilling.setPaid(true);
        buy(screen, 0);
        assertTrue(await(() -> server.isPremium("1")));
        assertEquals("premium_month", server.completedOrders().values().iterator().next());
    }

    @Test
    public void theAdScreenListsTenAdSlotsWhichTheAdsStandInLeavesEmpty() {
        InstallationAppActivity screen = Robolectric.buildActivity(InstallationAppActivity.class).setup().get();
        ListView ads = (ListView) screen.findViewById(R.id.news_list);
        // The list has ten ad slots plus one more row, and the first slot renders as a view group
        // with no children.
        assertEquals(10 + 1, ads.getAdapter().getCount());
        assertEquals(0, ((ViewGroup) ads.getAdapter().getView(0, null, ads)).getChildCount());
    }

    @Test
    public void theAdBarMovesInAndOutOpensTheRemovalAndTheBannerLoadsFromTheAdNetwork() {
        // The bar is placed in a RelativeLayout because it moves by changing its RelativeLayout
        // top margin: show(false) brings the margin within the screen height, and hide pushes it
        // past the bottom.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout page = new RelativeLayout(host);
        AdadView bar = new AdadView(host);
        page.addView(bar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(page);
        bar.show(false);
        int screenHeight = host.getResources().getDisplayMetrics().heightPixels;
        assertTrue(((RelativeLayout.LayoutParams) bar.getLayoutParams()).topMargin < screenHeight);
        bar.hide();
        assertTrue(((RelativeLayout.LayoutParams) bar.getLayoutParams()).topMargin > screenHeight);
        // The bar's removal button starts the ad-removal screen.
        bar.findViewById(R.id.remove_ads_button).performClick();
        assertEquals(RemoveAdsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        BannerView banner = new BannerView(host);
        // Idling the main looper runs the banner's posted first load, whose URL starts with the ad
        // network address followed by a device id.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(banner).getLastLoadedUrl().startsWith("http://ads.adnetwork.example/adview/?deviceid="));
        // every minute the banner loads again
        banner.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(banner).getLastLoadedUrl().contains("&package=com.dalvenor.app"));
    }

    @Test
    public void aPaidRemovalOfTheAdsShowsItsMessageAndIsRecorded() throws Exception {
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        // The first tap runs while the store is unpaid, so it shows the failure dialog.
        screen.findViewById(R.id.remove_ads_button).performClick();
        assertEquals("پرداخت انجام نشد.", dialogText());

        InAppBilling.setPaid(true);
        screen.findViewById(R.id.remove_ads_button).performClick();
        // The paid tap shows the success dialog with a visible message, stores ads_removed as true
        // in the app preferences, and sends a remove_ads order. The wait reads the first completed
        // value, or null while there is none.
        assertTrue(await(() -> dialogText().startsWith("پرداخت شما موفقیت آمیز بود.")));
        MessageDialog done = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, done.getMessageView().getVisibility());
        assertTrue(screen.getSharedPreferences(AppConfig.PREFS, 0).getBoolean("ads_removed", false));
        assertTrue(await(() -> "remove_ads".equals(server.completedOrders().values().iterator().hasNext()
                ? server.completedOrders().values().iterator().next() : null)));
        ((ViewGroup) done.findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
