/*
 * Shows and edits the signed-in user's account in a window six sevenths of the screen wide.
 * onCreate attaches a click handler to each field, builds the uid request parameter and calls
 * loadAccount. loadAccount fetches the account, fills the fields and may open one of the edit
 * dialogs named in a deep link. Each edit dialog posts one value to its own user/set endpoint and
 * updates the matching field and cached value only on success. Changing the email, or pressing
 * logout, clears the session and returns to the dashboard; the email change also opens the login
 * screen.
 */
package com.dalvenor.app.User;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity2;
import com.dalvenor.app.dialog.ChoiceDialog;
import com.dalvenor.app.dialog.InputDialog;
import com.dalvenor.app.model.UserInfo;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.ui.LoadingHelper.RetryListener;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity2 {

    private TextView uidView;
    private TextView emailView;
    private TextView nameView;
    private TextView mobileView;
    private TextView genderView;
    private TextView readCountView;
    private TextView pointsView;
    private TextView emailVerifiedView;
    private LinearLayout loadingContainer;
    private LinearLayout contentWrapper;
    /**
     * Built once in onCreate with the signed-in user's uid and reused by every call to
     * loadAccount, including retries.
     */
    private HashMap<String, String> requestParams;
    /**
     * Last known values, taken from the server or from a successful edit; the edit dialogs open
     * with these as their starting text.
     */
    private String userEmail;
    private String userName;
    private String userMobile;
    private String userGender;
    private TextView changePasswordButton;
    private TextView logoutButton;
    /**
     * Reports screen views under the title below, both in onCreate and on each resume.
     */
    Tracker tracker;
    final String title = "حساب";

    /**
     * Used as the retry action of the full-size loading view, so a failed load can be started
     * again from that view.
     */
    private RetryListener retryListener = new RetryListener() {
        @Override
        public void onRetry() {
            loadAccount();
        }
    };

    /**
     * The session is cleared before navigating, so the dashboard brought forward by CLEAR_TOP no
     * longer has a user. With startLogin, the login screen is then opened on top of the dashboard.
     */
    private void logoutAndNavigate(boolean startLogin) {
        userSession.clearUser();
        finish();
        Intent intent = new Intent(AccountActivity.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (startLogin) startActivity(new Intent(AccountActivity.this, LoginActivity.class));

    }

    private void logout() {
        logoutAndNavigate(false);
    }

    private void loadAccount() {
        // Every call sends the same uid parameters, so a retry repeats the original request
        // exactly.
        apiClient.request("user/account", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading view carries the retry listener, and the content stays hidden from
                // the start of the request until a success reply is parsed.
                LoadingHelper.showLoading(loadingContainer, LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server), retryListener);
                contentWrapper.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads show the same error with a retry action, one for a
                // plain-text reply body and one for a JSON body.
                LoadingHelper.showError(loadingContainer, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryListener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LoadingHelper.showError(loadingContainer, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryListener);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The loading view is hidden as soon as any JSON reply arrives, before the status
                // is checked.
                LoadingHelper.hideLoading(loadingContainer);
                try {
                    String status = response.getString("status");
                    if (status.equals("success")) {
                        contentWrapper.setVisibility(View.VISIBLE);
                        uidView.setText(response.getString("uid"));

                        // The key is read exactly as spelled. Only the value "no" shows the
                        // unverified-email notice, and nothing here hides it again.
                        if (response.getString("email_verfied").equals("no")) {
                            emailVerifiedView.setVisibility(View.VISIBLE);
                        }

                        // These cached copies are what the edit dialogs show; the mobile dialog
                        // treats " - " as no number.
                        userEmail = response.getString("email");
                        userName = response.getString("name");
                        userMobile = response.getString("mobile");
                        userGender = response.getString("gender");
                        emailView.setText(userEmail);
                        String nameLabel = "نام: " + userName;
                        nameView.setText(nameLabel);
                        String mobileLabel = "تلفن همراه: " + userMobile;
                        mobileView.setText(mobileLabel);
                        String genderLabel = "جنسیت: " + userGender;
                        genderView.setText(genderLabel);


                        // The read count and points are passed through NumberFormatter before
                        // display.
                        readCountView.setText(NumberFormatter.format(response.getString("news_count_android")));
                        String pointsCount = response.getString("points");
                        // An empty points value is shown as 0 rather than as blank text.
                        if (pointsCount.equals("")) pointsCount = "0";
                        pointsView.setText(NumberFormatter.format(pointsCount));

                        // A deep link may carry a message and ask to open one of the dialogs
                        String intentUri = null;
                        Intent intent = getIntent();
                        if(intent.getData() != null) {
                            intentUri = intent.getData().toString();
                        }
                        // Only URIs with the app's own scheme prefix are acted on, and their query
                        // may carry a message to toast and a dialog name. For example,
                        // dialog=mobile calls performClick on the mobile field, which opens the
                        // same dialog as a tap. An unknown dialog name opens nothing. Because this
                        // runs after every successful load, a retry repeats it.
                        if (intentUri != null && intentUri.startsWith("dalvenor://")) {
                            Uri parsedUri = Uri.parse(intentUri);
                            String dialog = parsedUri.getQueryParameter("dialog");
                            String message = parsedUri.getQueryParameter("message");
                            if (message != null)
                                Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                            if (dialog != null) {
                                switch (dialog) {
                                    case "name":
                                        nameView.performClick();
                                        break;
                                    case "mobile":
                                        mobileView.performClick();
                                        break;
                                    case "email":
                                        emailView.performClick();
                                        break;
                                    case "gender":
                                        genderView.performClick();
                                        break;
                                    case "change_pass":
                                        changePasswordButton.performClick();
                                        break;
                                    case "logout":
                                        logoutButton.performClick();
                                        break;
                                }

                            }
                        }

                    } else {
                        // On any status other than success, the server message is toasted and the
                        // window closes.
                        String message = response.getString("message");
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    // A missing key stops the filling at that field, and the error is only logged.
                    // The loading view is already hidden at this point, so whatever was filled
                    // stays visible.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account);
        int width = ScreenUtils.getScreenWidth(this);
        // Integer arithmetic is used: a 1080-pixel screen gives 6*1080/7 = 925 pixels. The height
        // wraps the content.
        getWindow().setLayout((6 * width) / 7, LinearLayout.LayoutParams.WRAP_CONTENT);

        loadingContainer = (LinearLayout) findViewById(R.id.container);
        contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
        this.uidView = (TextView) findViewById(R.id.user_uid);
        this.emailView = (TextView) findViewById(R.id.user_email);
        this.nameView = (TextView) findViewById(R.id.user_name);
        this.mobileView = (TextView) findViewById(R.id.user_mobile);
        this.genderView = (TextView) findViewById(R.id.user_gender);
        this.readCountView = (TextView) findViewById(R.id.user_read_count);
        this.pointsView = (TextView) findViewById(R.id.user_points);
        this.emailVerifiedView = (TextView) findViewById(R.id.email_verified);
        this.logoutButton = (TextView) findViewById(R.id.logout_button);
        this.changePasswordButton = (TextView) findViewById(R.id.change_password_button);

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputDialog dialog = new InputDialog(AccountActivity.this);
                dialog.show();
                dialog.setTitle("تغییر نام");
                dialog.setDescription(getString(R.string.user_name_change_description));
                dialog.setInputText(userName);

                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Names over 20 characters are rejected inside the dialog without a
                        // request; a name of exactly 20 characters is sent.
                        if (dialog.getInputText().length() > 20) {
                            dialog.getInputField().setError("نام نمی تواند بیشتر از 20 کاراکتر باشد.");
                        } else {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("value", dialog.getInputText());
                            // Any success reply counts as saved, and the response body is not
                            // read.
                            apiClient.request("user/set/name", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                    LoadingHelper.showLoading(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server));
                                    // The buttons stay hidden while the request runs, so the same
                                    // value cannot be confirmed twice.
                                    dialog.getButtonBar().setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                                    // The name is read from the field again on success, so the
                                    // label, session and result all carry what the field held at
                                    // that moment.
                                    userName = dialog.getInputText();
                                    LoadingHelper.hideLoading(dialog.getLoadingContainer());
                                    dialog.dismiss();
                                    String nameLabel = "نام: " + userName;
                                    nameView.setText(nameLabel);

                                    // The updated session and result code 106, with a name extra,
                                    // pass the new name back without another account load.
                                    userSession.setName(userName);
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("name",userName);
                                    setResult(106,returnIntent);
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    LoadingHelper.showError(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry));
                                }
                            });
                        }
                    }
                });

                dialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });


        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputDialog dialog = new InputDialog(AccountActivity.this);
                dialog.show();
                dialog.setTitle("تغییر ایمیل");
                dialog.setDescription(getString(R.string.user_email_change_description));
                dialog.setInputText(userEmail);
                // The input is aligned to the start edge of the field.
                dialog.getInputField().setGravity(Gravity.START);

                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", dialog.getInputText());
                        // This handler reads the JSON reply, unlike the name, mobile and gender
                        // handlers, because the server may refuse the new email with a message.
                        apiClient.request("user/set/email", params, new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {

                                LoadingHelper.showLoading(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server));
                                dialog.getButtonBar().setVisibility(View.GONE);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                                LoadingHelper.showError(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry));
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                                LoadingHelper.showError(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry));
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {

                                    String status = response.getString("status");
                                    String message = response.getString("message");
                                    if (status.equals("success")) {

                                        LoadingHelper.hideLoading(dialog.getLoadingContainer());
                                        dialog.dismiss();
                                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                                        // A changed email ends the session: the user is sent to
                                        // the dashboard with the login screen opened on top.
                                        logoutAndNavigate(true);

                                    } else {
                                        // On a refused change, the server message appears inside
                                        // the dialog and the buttons return, so the user can edit
                                        // the email and confirm again.
                                        dialog.showMessage(message);
                                        LoadingHelper.hideLoading(dialog.getLoadingContainer());
                                        dialog.getButtonBar().setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException jex) {
                                    jex.printStackTrace();
                                }
                            }
                        });

                    }
                });

                dialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });


        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputDialog dialog = new InputDialog(AccountActivity.this);
                dialog.show();
                dialog.setTitle("تغییر تلفن همراه");
                dialog.setDescription(getString(R.string.user_mobile_change_description));
                // A stored mobile of " - " means no number, so the field starts empty instead of
                // showing the placeholder.
                dialog.setInputText(userMobile.equals(" - ") ? "" : userMobile);
                dialog.getInputField().setGravity(Gravity.START);

                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", dialog.getInputText());
                        apiClient.request("user/set/mobile", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                                LoadingHelper.showLoading(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server));
                                dialog.getButtonBar().setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                                // Only a success reply updates the cached number, so a failed
                                // request leaves the old number in place for the next dialog.
                                userMobile = dialog.getInputText();
                                LoadingHelper.hideLoading(dialog.getLoadingContainer());
                                dialog.dismiss();
                                String mobileLabel = "تلفن همراه: " + userMobile;
                                mobileView.setText(mobileLabel);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                LoadingHelper.showError(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry));
                            }
                        });

                    }
                });

                dialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });


        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChoiceDialog dialog = new ChoiceDialog(AccountActivity.this);
                dialog.show();
                dialog.setTitle("انتخاب جنسیت");
                dialog.setDescription("");
                // No option is preselected when the dialog opens, whatever gender is currently
                // stored.
                dialog.setValue("");
                // Each label maps to the same string, so the value sent to the server is exactly
                // the label the user sees.
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("مرد", "مرد");
                values.put("زن", "زن");
                dialog.setOptions(values);

                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured before the request, so the success handler labels the field
                        // with the value that was actually sent.
                        final String gender = dialog.getSelectedValue();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", gender);
                        apiClient.request("user/set/gender", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                                LoadingHelper.showLoading(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server));
                                dialog.getButtonBar().setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                                LoadingHelper.hideLoading(dialog.getLoadingContainer());
                                String genderLabel = "جنسیت: " + gender;
                                genderView.setText(genderLabel);
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                LoadingHelper.showError(dialog.getLoadingContainer(), LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry));
                            }
                        });

                    }
                });

                dialog.setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });


        // The uid comes from the session copy of the user.
        UserInfo user = userSession.getUser();
        requestParams = new HashMap<String, String>();
        requestParams.put("uid", String.valueOf(user.getUid()));
        // Called only after the request parameters and all field views are ready, because its
        // callbacks use both.
        loadAccount();


        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen replaces this window; finish removes the account window from
                // the back stack.
                startActivity(new Intent(AccountActivity.this, ChangePasswordActivity.class));
                finish();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out without opening the login screen afterwards.
                logout();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
