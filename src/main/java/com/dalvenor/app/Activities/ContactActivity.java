/*
 * Presents a contact form whose name, email and phone fields are pre-filled from the logged-in
 * user or from values saved in shared preferences by earlier submissions. submitForm checks the
 * required fields, stores the entered contact details back to preferences, and posts the form
 * through apiClient. While the request runs, the form is hidden behind a loading view in
 * container. On success a toast is shown and the activity closes; on failure a retry view calls
 * submitForm again with whatever the fields then hold. Screen views are reported to the analytics
 * tracker on create and on every resume.
 */
package com.dalvenor.app.Activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity2;
import com.dalvenor.app.model.UserInfo;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.Utilities.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ContactActivity extends BaseActivity2 {

    final String screenName = "ارتباط با ما";
    Tracker tracker;

    /**
     * Labels for the type spinner. Only the chosen index, not the label, is sent to the server.
     */
    String[] messageTypes;
    TextView messageView;
    EditText nameInput, emailInput, telInput, feedbackInput;
    Spinner typeSpinner;
    SharedPreferences preferences;

    private LinearLayout container;
    private ScrollView contentWrapper;
    private UserInfo user;

    /**
     * Validates and sends the form. Name, email and message are required, and phone is optional.
     * Each non-empty contact field is saved to preferences even if another field fails, so a later
     * visit pre-fills it.
     */
    public void submitForm() {
        Boolean err = false;
        String name = nameInput.getText().toString(), email = emailInput.getText().toString(), tel = telInput.getText().toString(), message = feedbackInput.getText().toString();
        if (name.equals("")) {
            nameInput.setError(helper.fixText("الزامی است."));
            err = true;
        } else {
            preferences.edit().putString("user_name", name).apply();
        }
        if (email.equals("")) {
            emailInput.setError(helper.fixText("الزامی است."));
            err = true;
        } else {
            preferences.edit().putString("user_email", email).apply();
        }
        if (message.equals("")) {
            feedbackInput.setError(helper.fixText("الزامی است."));
            err = true;
        }
        // An empty phone is never written, so a phone number saved earlier survives a submission
        // that leaves this field blank.
        if (!tel.equals("")) {
            preferences.edit().putString("user_tel", tel).apply();
        }
        // If any required field was missing, the setError markers stay visible and no request is
        // made.
        if (!err) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", nameInput.getText().toString());
            params.put("email", emailInput.getText().toString());
            params.put("tel", telInput.getText().toString());
            // The type is the spinner's zero-based position as text; for example, choosing the
            // third label sends "2".
            params.put("type", String.valueOf(typeSpinner.getSelectedItemPosition()));
            params.put("message", feedbackInput.getText().toString());
            apiClient.post("post/contact/form", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // The form is hidden while the loading view is shown, which keeps the send
                    // button out of reach during the request.
                    LoadingHelper.showLoading(container, LoadingHelper.STYLE_SMALL, getString(R.string.connecting_to_server));
                    contentWrapper.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingHelper.hideLoading(container);
                    Toast.makeText(ContactActivity.this, helper.fixText("پیغام شما ارسال شد، در صورت نیاز با شما تماس گرفته خواهد شد."), Toast.LENGTH_LONG).show();
                    // The activity closes only on success. A failure keeps the user's input in the
                    // fields.
                    finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingHelper.showRetry(container, LoadingHelper.STYLE_SMALL, getString(R.string.loading_connection_failed_with_retry), new LoadingHelper.RetryListener() {
                        @Override
                        public void onRetry() {
                            // Retry re-runs the whole submission, including validation and the
                            // preference writes, using the current field contents.
                            submitForm();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_form);

        // user stays null when no one is logged in, which selects the preference-based pre-fill
        // below.
        if (userSession.isLoggedIn()) {
            user = userSession.getUser();
        }

        preferences = helper.getPreferences();

        container = (LinearLayout) findViewById(R.id.container);
        contentWrapper = (ScrollView) findViewById(R.id.content_wrapper);

        messageView = (TextView) findViewById(R.id.contact_message);
        nameInput = (EditText) findViewById(R.id.name);
        feedbackInput = (EditText) findViewById(R.id.feedback);
        emailInput = (EditText) findViewById(R.id.email);
        telInput = (EditText) findViewById(R.id.tel);
        Button sendButton = (Button) findViewById(R.id.send_button);
        typeSpinner = (Spinner) findViewById(R.id.type);
        final Typeface typeface = helper.typeface;
        sendButton.setText(helper.fixText("ارسال"));
        nameInput.setTypeface(typeface);
        feedbackInput.setTypeface(typeface);
        emailInput.setTypeface(typeface);
        telInput.setTypeface(typeface);
        messageView.setText("برای ارتباط با ما از فرم زیر استفاده کنید.");

        // A logged-in user's name wins over the saved one. The saved name is passed through
        // fixText before display; the user's name is not.
        if (user != null) {
            nameInput.setText(user.getName());
        } else {
            String name = preferences.getString("user_name", "");
            if (!name.equals("")) {
                nameInput.setText(helper.fixText(name));
            }
        }

        if (user != null) {
            emailInput.setText(user.getEmail());
        } else {
            String email = preferences.getString("user_email", "");
            if (!email.equals("")) {
                emailInput.setText(email);
            }
        }

        // Phone is always taken from preferences, because the user model is not read for it here.
        String tel = preferences.getString("user_tel", "");
        if (!tel.equals("")) {
            telInput.setText(tel);
        }

        nameInput.setHint(helper.fixText("نام شما (الزامی)"));
        feedbackInput.setHint(helper.fixText("پیغام (الزامی)"));
        emailInput.setHint(helper.fixText("ایمیل شما (الزامی)"));
        telInput.setHint(helper.fixText("شماره تماس"));

        sendButton.setTypeface(typeface);
        sendButton.setText("ارسال");

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

        // Order matters: the server receives the index into this array, so reordering or inserting
        // entries changes what existing type codes mean.
        messageTypes = new String[5];
        messageTypes[0] = "گزارش خطا";
        messageTypes[1] = "ارائه پیشنهاد";
        messageTypes[2] = "سفارش تبلیغ";
        messageTypes[3] = "سفارش نرم افزار";
        messageTypes[4] = "درخواست درج مطالب سایت شما";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, messageTypes) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Pads each drop-down row by 10 on every side, converted through
                // ScreenUtils.toPixels, and applies the form's typeface. The cast assumes the
                // spinner_item row is a TextView.
                view.setPadding(ScreenUtils.toPixels(10), ScreenUtils.toPixels(10), ScreenUtils.toPixels(10), ScreenUtils.toPixels(10));
                ((TextView) view).setTypeface(typeface);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The collapsed spinner view gets the same typeface, so the selected label matches
                // the drop-down rows.
                convertView = super.getView(position, convertView, parent);
                ((TextView) convertView).setTypeface(typeface);
                return convertView;
            }
        };
        typeSpinner.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the screen-view hit whenever the activity comes back to the foreground.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
