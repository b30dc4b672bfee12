/*
 * Shows the email and password login form, checks the fields on the device, and posts a login
 * request through Api. On a success reply it records the user in SessionManager, stores the
 * returned token and relaunches MainActivity. Views are bound in onCreateView, while
 * SessionManager, Common and Api are built later in onActivityCreated, so they exist by the time a
 * click handler runs. A failure reply or a malformed reply shows an alert Crouton in the
 * login_error view.
 */
package com.dalvenor.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    Button btnLogin;
    Button btnLinkToRegister;
    EditText inputEmail;
    EditText inputPassword;
    TextView loginErrorMsg;
    SessionManager sessionManager;
    Api api;
    /**
     * Reused across clicks: each valid submit overwrites the same four keys, so no earlier attempt
     * leaves a different value behind.
     */
    Map<String, String> params = new HashMap<String, String>();
    private Common common;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView returns; the helpers built below are used only inside the click
        // listeners, not while the view is built.
        super.onActivityCreated(savedInstanceState);

        sessionManager = new SessionManager(getActivity());
        common = new Common(getActivity());
        api = new Api(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View loginFragment = inflater.inflate(R.layout.user_login, container, false);

        // Importing all assets like buttons, text fields
        inputEmail = (EditText) loginFragment.findViewById(R.id.loginEmail);
        inputPassword = (EditText) loginFragment.findViewById(R.id.loginPassword);
        btnLogin = (Button) loginFragment.findViewById(R.id.btnLogin);
        btnLinkToRegister = (Button) loginFragment
                .findViewById(R.id.btnLinkToRegisterScreen);

        // Login button Click Event
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Every check runs before the flag is read, so an empty email and an empty
                // password are both marked in one pass; the email format is tested only when the
                // email is non-empty.
                Boolean error = false;
                String email = inputEmail.getText().toString();
                String password = inputPassword.getText().toString();

                // Validate login
                if (email.equals("")) {
                    inputEmail.setError("الزامی است.");
                    error = true;
                } else if (!Utilities.isValidEmail(email)) {
                    inputEmail.setError("پست الکترونیک معتبر نیست !");
                    error = true;
                }
                if (password.equals("")) {
                    inputPassword.setError("الزامی است.");
                    error = true;
                }

                if (!error) {
                    // Request parameters
                    params.put("page", "user");
                    params.put("id", "login");
                    params.put("email", email);
                    params.put("password", password);

                    // The loading overlay is tied to this fragment's root view: onStart shows it,
                    // and both onFinish and onSuccess hide it.
                    api.post(params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // called before request is started
                            common.showPageLoading(loginFragment, getActivity().getString(R.string.loading_login));
                        }

                        @Override
                        public void onFinish() {
                            common.hidePageLoading(loginFragment);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            common.hidePageLoading(loginFragment);
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                if (status.equals("success")) {
                                    String name = response.getString("name");
                                    // getString and getInt throw JSONException when name or uid is
                                    // missing, which lands in the catch below and shows the
                                    // generic error.
                                    int uid = response.getInt("uid");

                                    // The local users row is inserted only the first time this uid
                                    // logs in; later logins reuse it, and setLoggedIn just
                                    // refreshes last_login.
                                    if (!sessionManager.userIsCreated(uid)) {
                                        sessionManager.createUser(uid, email, name);
                                    }

                                    sessionManager.setLoggedIn(uid);
                                    // When the reply has no token key, null is passed to
                                    // saveToken.
                                    MainApplication.getUserSession().saveToken(response.optString("token", null));
                                    common.longMessage(message);

                                    // Launch Dashboard Screen
                                    Intent dashboard = new Intent(getActivity(),
                                            MainActivity.class);
                                    // With CLEAR_TOP, any activities above an existing
                                    // MainActivity in the task are cleared, and the host activity
                                    // is finished right after startActivity.
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Close all views before launching Dashboard
                                    startActivity(dashboard);

                                    // Close Login Screen
                                    getActivity().finish();
                                } else {
                                    // For any status other than success, the server's own message
                                    // is shown in the login_error view.
                                    Crouton.makeText(getActivity(), message, Style.ALERT, R.id.login_error).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Crouton.makeText(getActivity(), getString(R.string.error_occurred), Style.ALERT, R.id.login_error).show();
                            }
                        }

                    });


                }
            }
        });

        // Link to Register Screen
        btnLinkToRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (getActivity() != null) {
                    // The cast assumes the host activity is MainActivity; the null check skips the
                    // switch when the fragment is no longer attached.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.switchContent(new RegisterFragment(), "ثبت نام");
                }
            }
        });

        return loginFragment;
    }

}
