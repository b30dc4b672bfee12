/*
 * Shows the sign-up form for name, email and password, validates it on the device, and posts a
 * register request through Api. On a success reply it creates the local user row, marks that uid
 * as logged in, saves the returned token and relaunches MainActivity, the same path LoginFragment
 * follows after login. A failure reply goes either to the email field or to a Crouton. A checkbox
 * switches the password field between masked and visible text.
 */
package com.dalvenor.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class RegisterFragment extends BaseFragment {
    Button btnRegister;
    Button btnLinkToLogin;
    EditText inputName;
    EditText inputEmail;
    EditText inputPassword;
    CheckBox showPasswordCheckbox;
    TextView registerErrorMsg;
    private SessionManager sessionManager;
    private Common common;
    Api api;
    /**
     * Shared by every submit; the five keys are overwritten on each valid click.
     */
    Map<String, String> params = new HashMap<String, String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The session, Common and Api helpers are created here, after the view exists, and are
        // only used from the listeners set in onCreateView.
        super.onActivityCreated(savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        common = new Common(getActivity());
        api = new Api(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View registerFragment = inflater.inflate(R.layout.user_register, container, false);

        inputName = (EditText) registerFragment.findViewById(R.id.register_name);
        inputEmail = (EditText) registerFragment.findViewById(R.id.register_email);
        inputPassword = (EditText) registerFragment
                .findViewById(R.id.register_password);
        btnRegister = (Button) registerFragment.findViewById(R.id.btn_register);
        btnLinkToLogin = (Button) registerFragment
                .findViewById(R.id.btnLinkToLoginScreen);
        showPasswordCheckbox = (CheckBox) registerFragment.findViewById(R.id.show_password);
        registerErrorMsg = (TextView) registerFragment.findViewById(R.id.register_error);
        
        // Register Button Click event
        btnRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Each field is checked on its own, so all empty fields are marked in one pass;
                // the email format test runs only when the email is non-empty.
                Boolean error = false;
                String email = inputEmail.getText().toString();
                String password = inputPassword.getText().toString();
                String name = inputName.getText().toString();

                // Validate input
                if (name.equals("")) {
                    inputName.setError("الزامی است.");
                    error = true;
                }

                if (password.equals("")) {
                    inputPassword.setError("الزامی است.");
                    error = true;
                }

                if (email.equals("")) {
                    inputEmail.setError("الزامی است.");
                    error = true;
                } else if (!Utilities.isValidEmail(email)) {
                    inputEmail.setError("پست الکترونیک معتبر نیست !");
                    error = true;
                }

                if (!error) {
                    // Request parameters
                    params.put("page", "user");
                    params.put("id", "register");
                    params.put("name", name);
                    params.put("email", email);
                    params.put("password", password);

                    // The loading overlay is tied to this fragment's root view: onStart shows it,
                    // and both onFinish and onSuccess hide it.
                    api.post(params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // called before request is started
                            common.showPageLoading(registerFragment, getActivity().getString(R.string.loading_register));
                        }

                        @Override
                        public void onFinish() {
                            common.hidePageLoading(registerFragment);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            common.hidePageLoading(registerFragment);
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                if (status.equals("success")) {
                                    // Only uid is read from the reply; the name stored locally is
                                    // the one typed into the form, not one returned by the server.
                                    int uid = response.getInt("uid");

                                    // If a row for this uid already exists locally it is kept as
                                    // it is, so the typed name and email are not written over it.
                                    if (!sessionManager.userIsCreated(uid)) {
                                        sessionManager.createUser(uid, email, name);
                                    }

                                    // setLoggedIn stores the uid in preferences and then stamps
                                    // last_login on that user's row.
                                    sessionManager.setLoggedIn(uid);
                                    MainApplication.getUserSession().saveToken(response.optString("token", null));
                                    common.longMessage(message);

                                    // Launch Dashboard Screen
                                    Intent dashboard = new Intent(getActivity(),
                                            MainActivity.class);
                                    // CLEAR_TOP clears any activities above an existing
                                    // MainActivity, and the host activity is finished right after
                                    // the new one is started.
                                    dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Close all views before launching Dashboard
                                    startActivity(dashboard);

                                    // Close this screen
                                    getActivity().finish();
                                } else {
                                    // optString does not return null here, so a reply without
                                    // element falls through to the Crouton branch.
                                    String element = response.optString("element");
                                    if (element.equals("email")) {
                                        // When the server flags the email, its message is shown as
                                        // the field's inline error instead of a popup.
                                        inputEmail.setError(message);
                                    } else {
                                        Crouton.makeText(getActivity(), message, Style.ALERT).show();
                                    }
                                }

                            } catch (JSONException e) {
                                // A reply missing status, message or uid ends here; only the stack
                                // trace is printed and no message is shown.
                                e.printStackTrace();
                            }
                        }

                    });


                }

            }
        });

        // Link to Login Screen
        btnLinkToLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (getActivity() != null) {
                    // Assumes the host is MainActivity; nothing happens if the fragment is no
                    // longer attached.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.switchContent(new LoginFragment(), "ورود");
                }
            }
        });

        showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // TYPE_CLASS_TEXT with VISIBLE_PASSWORD shows the typed characters; switching
                    // back to the PASSWORD variation masks them again.
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        return registerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
