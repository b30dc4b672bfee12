/*
 * Displays a system message handed over as a serializable HashMap<String, String> extra named
 * "message", and finishes at once when that extra is absent. Text is always set. The title is
 * replaced only when non-empty, and the submit button is shown only when "button" is non-empty.
 * The message's "time" is stored as lastSystemMessageCheck in TextFormatter's shared preferences.
 */
package com.dalvenor.app.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.app.Common.Analytics;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;

import java.util.HashMap;

public class SystemMessageActivity extends BaseActivity {

    HashMap<String, String> message;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        setContentView(R.layout.system_message);

        // This is an unchecked cast, so the extra must really be a HashMap of strings.
        message = (HashMap<String, String>) getIntent().getSerializableExtra("message");

        TextView text = (TextView) findViewById(R.id.system_message);
        TextView title = (TextView) findViewById(R.id.title);
        Button cancel = (Button) findViewById(R.id.cancel);
        Button submit = (Button) findViewById(R.id.submit);

        cancel.setTypeface(TextFormatter.typeface);
        submit.setTypeface(TextFormatter.typeface);

        cancel.setText(TextFormatter.format("انصراف"));
        submit.setText(TextFormatter.format("تایید"));

        if (message != null) {
            text.setText(message.get("text"));
            // The map must contain "title", "button" and "time" keys, because a missing key
            // returns null and the equals call or parseLong throws.
            if (!message.get("title").equals("")) {
                title.setText(message.get("title"));
            }
            if (!message.get("button").equals("")) {
                submit.setVisibility(View.VISIBLE);
                submit.setText(message.get("button"));
                submit.setOnClickListener(new ActionClickListener(this));
            } else {
                submit.setVisibility(View.GONE);
            }
            cancel.setOnClickListener(new CancelClickListener(this));

            SharedPreferences prefs = TextFormatter.getPrefs();
            // parseLong throws NumberFormatException for a non-numeric time. commit writes
            // synchronously before onCreate continues.
            prefs.edit().putLong("lastSystemMessageCheck", Long.parseLong(message.get("time"))).commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackScreen("پیغام سیستمی");
    }
}
