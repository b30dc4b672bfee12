/*
 * Shows a registration form for name, email, mobile and password and posts it to user/register.
 * The register button checks the fields, fills the requestParams map with them plus the city kept
 * in preferences, and calls register(); the retry listener calls register() again with that same
 * map. On a success status, the returned uid and token are joined with the typed name and email,
 * saved through userSession, and passed back to the caller before the screen finishes. On any
 * other status the form reappears, and the server message goes either to the email field or to a
 * general message view, depending on the response's element key.
 */
package com.dalvenor.app.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class RegisterActivity extends BaseActivity2 {
    final String screenName = "ثبت\u200cنام";
    /**
     * Request body reused by retries; each valid click overwrites all six keys, so no values from
     * an earlier attempt survive.
     */
    Map<String, String> requestParams;
    TextView registerButton;
    EditText nameField;
    EditText emailField;
    EditText passwordField;
    TextView messageView;
    Tracker tracker;
    CheckBox showPasswordCheckBox;
    private EditText mobileField;
    private LinearLayout container;
    /**
     * Resends the map as it stood at the last valid click, without checking the form again.
     */
    private LoadingHelper.RetryListener loadingListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            // retry
            register();
        }
    };
    private LinearLayout contentWrapper;

    public RegisterActivity() {
        super();

        requestParams = new HashMap<String, String>();
    }

    /**
     * The no-argument overload hides the form behind a loading view, the overload with a response
     * string and Throwable shows a retry prompt, and the JSONObject overload reads status and
     * message; a JSONException is only logged.
     */
    private void register() {
        apiClient.post("user/register", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                LoadingHelper.showLoading(container, LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server), loadingListener);
                contentWrapper.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                LoadingHelper.showRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), loadingListener);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseMessage) {
                // The loading view is removed before parsing; the error branch below shows the
                // form again.
                LoadingHelper.hide(container);

                try {
                    String status = responseMessage.getString("status");
                    String message = responseMessage.getString("message");

                    if (status.equals("success")) {
                        // Success
                        UserInfo userInfo = new UserInfo();
                        // uid is read here and again for the result Intent; the stored name is the
                        // typed one, not a server value.
                        userInfo.setUid(responseMessage.getInt("uid"));
                        userInfo.setEmail(emailField.getText().toString());
                        userInfo.setName(nameField.getText().toString());
                        userInfo.setToken(responseMessage.getString("token"));
                        userSession.saveUser(userInfo);

                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();

                        Intent resultData = new Intent();
                        resultData.putExtra("uid", responseMessage.getInt("uid"));
                        resultData.putExtra("email", emailField.getText().toString());
                        resultData.putExtra("username", nameField.getText().toString());
                        // Result code 104 and the uid, email and username extras match what
                        // LoginActivity returns, so a caller can treat both screens the same way.
                        setResult(104, resultData);
                        finish();
                    } else {
                        // Error!
                        contentWrapper.setVisibility(View.VISIBLE);
                        // element stays null when the key is absent or JSON null, which sends the
                        // message to the general view.
                        String element = null;

                        if (!responseMessage.isNull("element")) {
                            element = responseMessage.getString("element");
                        }

                        // For example, {"status":"error","element":"email","message":"..."} puts
                        // the message on the email field as an inline error, while any other or
                        // missing element shows it in messageView.
                        if (element != null && element.equals("email")) {
                            emailField.setError(message);
                        } else {
                            messageView.setText(message);
                            messageView.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_register);

        // Six sevenths of the screen width in integer math, e.g. 720 px gives 4320 / 7 = 617 px.
        getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 6 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);

        container = (LinearLayout) findViewById(R.id.container);
        contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);

        nameField = (EditText) findViewById(R.id.register_name);
        emailField = (EditText) findViewById(R.id.register_email);
        mobileField = (EditText) findViewById(R.id.register_mobile);
        passwordField = (EditText) findViewById(R.id.register_password);
        registerButton = (TextView) findViewById(R.id.register_button);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password);
        messageView = (TextView) findViewById(R.id.register_message);

        nameField.setTypeface(textHelper.typeface);
        emailField.setTypeface(textHelper.typeface);
        passwordField.setTypeface(textHelper.typeface);
        mobileField.setTypeface(textHelper.typeface);

        nameField.setEllipsize(TextUtils.TruncateAt.END);
        nameField.setSingleLine();

        emailField.setEllipsize(TextUtils.TruncateAt.END);
        emailField.setSingleLine();

        passwordField.setEllipsize(TextUtils.TruncateAt.END);
        passwordField.setSingleLine();

        mobileField.setEllipsize(TextUtils.TruncateAt.END);
        mobileField.setSingleLine();


        nameField.setHint(textHelper.localize("نام شما"));
        emailField.setHint(textHelper.localize("پست الکترونیک"));
        passwordField.setHint(textHelper.localize("کلمه عبور"));
        mobileField.setHint(textHelper.localize("تلفن همراه"));
        registerButton.setText(textHelper.localize("ثبت نام"));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs, so all invalid fields are flagged in one pass rather than one
                // at a time.
                Boolean hasError = false;
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String name = nameField.getText().toString();
                String mobile = mobileField.getText().toString();


                // Name must be non-empty and at most 20 characters as counted by String.length();
                // a 21-character name gets the length error.
                if (name.equals("")) {
                    nameField.setError("الزامی است.");
                    hasError = true;
                } else if (name.length() > 20) {
                    nameField.setError("نام نمی تواند بیشتر از 20 کاراکتر باشد.");
                    hasError = true;
                }

                if (password.equals("")) {
                    passwordField.setError("الزامی است.");
                    hasError = true;
                }

                // Email is only checked for being empty, and mobile is not checked, so it may be
                // sent as an empty string.
                if (email.equals("")) {
                    emailField.setError("ایمیل وارد شده نامعتبر است.");
                    hasError = true;
                }

                if (!hasError) {
                    requestParams.put("name", name);
                    requestParams.put("mobile", mobile);
                    requestParams.put("email", email);
                    requestParams.put("password", password);
                    // City name and key default to empty strings when nothing is stored.
                    requestParams.put("city_name", textHelper.getPreferences().getString("cityName", ""));
                    requestParams.put("city_id", textHelper.getPreferences().getString("cityKey", ""));
                    register();
                }
            }
        });

        // Each branch sets the input type and then applies the typeface again, because
        // setInputType with a password variation can switch the field to a monospace face.
        showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordField.setTypeface(textHelper.typeface);
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordField.setTypeface(textHelper.typeface);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
