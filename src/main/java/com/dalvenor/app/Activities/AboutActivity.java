/*
 * Shows the about screen: sends a screen-view hit through the application's analytics tracker,
 * makes the send_email text view open an email chooser, and fills in the installed version name
 * from helper.
 */
package com.dalvenor.app.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity2;

public class AboutActivity extends BaseActivity2 {

    final String screenName = "درباره‌ی ما";
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast assumes the app's Application class is MainApplication. The tracker is kept in
        // a field so onResume can reuse it.
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        ((TextView) findViewById(R.id.send_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses. The subject extra pre-fills the message.
                Intent mailtoEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@mail.example", null));
                mailtoEmail.putExtra(Intent.EXTRA_SUBJECT, "ارتباط با ما - اندروید");
                startActivity(Intent.createChooser(mailtoEmail, "ارسال ایمیل..."));
            }
        });
        ((TextView) findViewById(R.id.app_version)).setText("نسخه " + helper.getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so every return counts as a fresh
        // screen view.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
