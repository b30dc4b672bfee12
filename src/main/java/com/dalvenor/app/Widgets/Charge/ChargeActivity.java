/*
 * Hosts ChargeFragment in a window sized to 95% of the screen, records an analytics screen view
 * whose label depends on whether the activity was opened from its home screen shortcut, and
 * intercepts the first close to offer creating that shortcut. The shortcut built in createShortcut
 * relaunches this activity with the extra source set to "shortcut", which onCreate reads and
 * onStart uses. The prompt is guarded by a stored flag, so after the first close the activity
 * closes normally, and finishWithoutPrompt always does.
 */
package com.dalvenor.app.Widgets.Charge;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvenor.app.Common.Analytics;
import com.dalvenor.app.Common.AppGlobals;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.dialogs.MessageDialog;
import com.dalvenor.app.util.AppUtils;

public class ChargeActivity extends BaseActivity {

    /**
     * Null when the launching intent has no extras or no source key; createShortcut sets it to
     * "shortcut" for shortcut launches.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_replacer);

        // Multiplying before dividing keeps integer division from losing more precision: a
        // 1080-pixel-wide screen gives 1080 * 19 / 20 = 1026 pixels.
        getWindow().setLayout(
                AppUtils.getScreenWidth(this) * 19 / 20,
                AppUtils.getScreenHeight(this) * 19 / 20);

        ChargeFragment fragment = new ChargeFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_layout, fragment)
                .commit();

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            source = extra.getString("source");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checking null first keeps a launch without the extra from throwing.
        if (source != null && source.equals("shortcut")) {
            Analytics.trackScreen("فروش کارت شارژ - کلید میانبر");
        } else {
            Analytics.trackScreen("فروش کارت شارژ");
        }
    }

    // The first time the activity is closed, offer to create a home screen shortcut instead
    @Override
    public void finish() {
        // The flag is written right after the dialog is shown, before the user answers, so the
        // prompt appears on the first close only, even if it is dismissed; this branch does not
        // call super.finish(), so the activity stays open behind the dialog.
        if (!Prefs.isFlagSet(AppGlobals.context, "charge_shortcut_is_created")) {
            showCreateShortcutDialog(true);
            Prefs.setFlag(AppGlobals.context, "charge_shortcut_is_created");
        } else {
            super.finish();
        }
    }

    public void showCreateShortcutDialog(boolean finish) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitle("کلید میانبر");
        dialog.setMessage("این بخش دارای ویدجت اختصاصی است که می توانید به صفحه اول موبایل خود بیافزایید، علاوه بر این می توانید با ایجاد کلید میانبر به راحتی و بدون نیاز به باز کردن برنامه آوانو مستقیم به بخش شارژ دسترسی داشته باشید، آیا مایل هستید کلید میانبر برای این بخش ایجاد شود ؟");
        dialog.setPositiveText("ایجاد کلید میانبر");
        // The same finish argument goes to both listeners.
        dialog.setPositiveListener(new CreateShortcutListener(this, finish, dialog));
        dialog.setNegativeListener(new DismissListener(this, finish, dialog));
    }

    final void createShortcut() {

        // ACTION_MAIN plus the source extra let onStart tell a shortcut launch apart from other
        // launches.
        Intent shortcutIntent = new Intent(getApplicationContext(), ChargeActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("source", "shortcut");

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "خرید شارژ");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.irancell_logo));

        // The install request goes out as a broadcast to the launcher; the toast below is shown
        // right after sending, without waiting for any reply.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        Toast.makeText(this, "کلید میانبر شارژ ایجاد شد!", Toast.LENGTH_LONG).show();
    }

    // Closes the activity without the shortcut prompt; used by the dialog listeners
    void finishWithoutPrompt() {
        super.finish();
    }

}
