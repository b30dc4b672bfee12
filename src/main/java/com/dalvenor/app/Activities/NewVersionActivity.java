/*
 * Shows an upgrade prompt built from a string map passed in the launching intent under
 * "newVersion". Flags in that map decide which download buttons are visible: the direct link,
 * helper.openCafeBazaar and helper.openGooglePlay. A changelog button opens the "seeMore" URL.
 * When the map is absent, the activity finishes at once. The back button works only when the map
 * says the upgrade is not forced.
 */
package com.dalvenor.app.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity2;

import java.util.HashMap;

public class NewVersionActivity extends BaseActivity2 {

    final String screenName = "ورژن جدید";
    Tracker tracker;

    /**
     * Keys read are forceToUpgrade, message, title, directDownload, downloadUrl, cafeBazaar,
     * googlePlay, seeMore and versionName. Values are compared as strings such as "true".
     */
    private HashMap<String, String> versionInfo;

    @Override
    public void onBackPressed() {
        // Back is allowed only when forceToUpgrade is present and not "true". A missing map, a
        // missing key or the value "true" all leave the user on this screen.
        if (versionInfo != null && versionInfo.get("forceToUpgrade") != null && !versionInfo.get("forceToUpgrade").equals("true")) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_version);

        // Get intent info
        versionInfo = (HashMap<String, String>) getIntent().getSerializableExtra("newVersion");
        TextView newVersionMessage = (TextView) findViewById(R.id.new_version_message);
        Button directDownload = (Button) findViewById(R.id.direct_download);
        Button cafeBazaarDownload = (Button) findViewById(R.id.cafebazaar);
        Button googleplayDownload = (Button) findViewById(R.id.googleplay);
        Button changelogButton = (Button) findViewById(R.id.changelog);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        // Button labels are set here whether or not versionInfo exists. The buttons are wired up
        // or hidden only after the map is checked.
        directDownload.setText(helper.fixText("دریافت از سرور نمونه"));
        cafeBazaarDownload.setText(helper.fixText("دریافت از بازار"));
        googleplayDownload.setText(helper.fixText("دریافت از گوگل پلی"));
        changelogButton.setText(helper.fixText("مشاهده تغییرات این نسخه"));
        directDownload.setTypeface(helper.typeface);
        cafeBazaarDownload.setTypeface(helper.typeface);
        googleplayDownload.setTypeface(helper.typeface);
        changelogButton.setTypeface(helper.typeface);

        if (versionInfo != null) {
            newVersionMessage.setText(versionInfo.get("message"));
            // An empty or missing title keeps the layout's default title text.
            if (versionInfo.get("title") != null && !versionInfo.get("title").equals("")) {
                titleTextView.setText(versionInfo.get("title"));
            }

            // set buttons
            if (versionInfo.get("directDownload").equals("true")) {
                directDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each download button finishes this screen before launching its target,
                        // so coming back from the store or browser does not return here.
                        finish();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(versionInfo.get("downloadUrl")));
                        startActivity(browserIntent);
                    }
                });
            } else {
                directDownload.setVisibility(View.GONE);
            }
            if (versionInfo.get("cafeBazaar").equals("true")) {
                cafeBazaarDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        helper.openCafeBazaar();
                    }
                });
            } else {
                cafeBazaarDownload.setVisibility(View.GONE);
            }
            if (versionInfo.get("googlePlay").equals("true")) {
                googleplayDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        helper.openGooglePlay();
                    }
                });
            } else {
                googleplayDownload.setVisibility(View.GONE);
            }
            // A non-empty seeMore URL shows the changelog button, relabelled with versionName.
            // Unlike the download buttons, it leaves this screen open.
            if (!versionInfo.get("seeMore").equals("")) {
                changelogButton.setText("مشاهده تغییرات نسخه " + versionInfo.get("versionName"));
                changelogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        helper.openUrl(versionInfo.get("seeMore"));
                    }
                });
            } else {
                changelogButton.setVisibility(View.GONE);
            }
        } else {
            // Without version data there is nothing to show, so the screen closes immediately.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the screen view again on each resume.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
