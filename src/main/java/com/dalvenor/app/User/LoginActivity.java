/*
 * Shows a narrow login window with email and password fields, prefilling the email last kept in
 * preferences. A login click checks that both fields are non-empty, saves the email back to
 * preferences, fills the requestParams map and calls login(), which posts that map to user/login.
 * A success response stores the returned user through userSession, hands uid, email and name back
 * to the caller with setResult, and finishes. Any other status shows the form again with the
 * server message and a forgot-password link. A failed request shows a retry prompt whose listener
 * calls login() again with the same map.
 */
package com.dalvenor.app.User;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity2 {
    final String screenName = "ورود";
    Tracker tracker;


    /**
     * Request body for user/login, kept as a field so a retry resends the same values without
     * reading the form again; every valid click overwrites all four keys.
     */
    private Map<String, String> requestParams;
    private EditText emailField;
    private EditText passwordField;
    private TextView loginMessageView;
    private TextView forgetPasswordButton;
    private LinearLayout container;
    /**
     * Hidden while a request is in flight and shown again only on a non-success status; container
     * hosts the loading and retry views from LoadingHelper.
     */
    private LinearLayout contentWrapper;


    public LoginActivity() {
        requestParams = new HashMap<String, String>();
    }

    /**
     * Retry resends whatever requestParams held at the last valid click and does not check the
     * form again.
     */
    private LoadingHelper.RetryListener loadingListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            // retry
            login();
        }
    };


    /**
     * The three callback overloads split the work: the no-argument one swaps the form for a
     * loading view, the one with a Throwable turns that view into a retry prompt, and the one with
     * a JSONObject handles the server answer.
     */
    private void login() {
        apiClient.post("user/login", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                LoadingHelper.showLoading(container, LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server), loadingListener);
                contentWrapper.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                LoadingHelper.showRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), loadingListener);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The loading view is removed before parsing, whichever status comes back.
                LoadingHelper.hide(container);

                try {
                    String status = response.getString("status");
                    String message = response.getString("message");

                    // Any status other than exactly "success" counts as an error; a missing key
                    // throws JSONException, which is caught below.
                    if (status.equals("success")) {
                        // Success
                        int uid = response.getInt("uid");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUid(uid);
                        // The email comes from the field, not the response, so it is exactly what
                        // the user typed.
                        userInfo.setEmail(emailField.getText().toString());
                        userInfo.setToken(response.getString("token"));
                        userInfo.setName(response.getString("name"));
                        userSession.saveUser(userInfo);

                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();

                        Intent resultData = new Intent();
                        resultData.putExtra("uid", uid);
                        resultData.putExtra("email", emailField.getText().toString());
                        resultData.putExtra("username", response.getString("name"));
                        // The caller receives result code 104 with uid, email and username extras;
                        // the token travels only through userSession.
                        setResult(104, resultData);
                        finish();
                    } else {
                        // Error!
                        contentWrapper.setVisibility(View.VISIBLE);
                        loginMessageView.setText(message);
                        loginMessageView.setVisibility(View.VISIBLE);
                        // The forgot-password link stays hidden until the first rejected login.
                        forgetPasswordButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    LoadingHelper.showRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), loadingListener);

                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Tracker
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must come before setContentView, which runs after super.onCreate here, or Android
        // throws; it removes the window's title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        // Width is six sevenths of the screen in integer math, e.g. 1080 px gives 6480 / 7 = 925
        // px; height wraps the content.
        getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 6 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);

        container = (LinearLayout) findViewById(R.id.container);
        contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);

        loginMessageView = (TextView) findViewById(R.id.login_message);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        TextView loginButton = (TextView) findViewById(R.id.login_button);
        forgetPasswordButton = (TextView) findViewById(R.id.forget_pass_button);
        TextView registerButton = (TextView) findViewById(R.id.register_button);


        emailField.setTypeface(textHelper.typeface);
        passwordField.setTypeface(textHelper.typeface);

        emailField.setEllipsize(TextUtils.TruncateAt.END);
        emailField.setSingleLine();

        passwordField.setEllipsize(TextUtils.TruncateAt.END);
        passwordField.setSingleLine();

        emailField.setHint(textHelper.localize("پست الکترونیک"));
        passwordField.setHint(textHelper.localize("کلمه عبور"));

        // Set after setSingleLine, because setSingleLine replaces the transformation method and
        // would otherwise undo the masking.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        loginButton.setText(textHelper.localize("ورود"));
        forgetPasswordButton.setText(textHelper.localize("فراموشی کلمه عبور"));
        registerButton.setText(textHelper.localize("ثبت نام"));


        // check previously entered email

        SharedPreferences sp = textHelper.getPreferences();

        // The empty default leaves the field blank when no email has been saved yet.
        String userEmail = sp.getString("user_email", "");

        if (!userEmail.equals("")) {

            emailField.setText(userEmail);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks run before deciding, so each empty field gets its own error in one
                // pass; only exactly empty text fails, so spaces pass.
                Boolean hasError = false;
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                if (email.equals("")) {
                    emailField.setError("الزامی است.");
                    hasError = true;
                }

                if (password.equals("")) {
                    passwordField.setError("الزامی است.");
                    hasError = true;
                }

                if (!hasError) {

                    // The email is saved once validation passes, before the server answers, so a
                    // rejected login still prefills it next time.
                    textHelper.getPreferences().edit().putString("user_email", email).apply();
                    requestParams.put("email", email);
                    requestParams.put("password", password);
                    // City name and key fall back to empty strings, so the request is still sent
                    // when no city is stored.
                    requestParams.put("city_name", textHelper.getPreferences().getString("cityName", ""));
                    requestParams.put("city_id", textHelper.getPreferences().getString("cityKey", ""));
                    login();

                }
            }
        });
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first closes this window, so the caller gets no result 104 from this
                // path, and backing out of the next screen does not return here.
                finish();
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the two tracker calls from onCreate each time the screen returns to the
        // foreground.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
