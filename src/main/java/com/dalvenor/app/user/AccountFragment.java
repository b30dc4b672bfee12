/*
 * Shows the signed-in user's details, read from SessionManager.getCurrentUser and readCount, and
 * offers a logout button. Logging out clears the session, starts MainActivity with CLEAR_TOP and
 * finishes the host activity.
 */
package com.dalvenor.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.utilities.Utilities;

import java.util.HashMap;

/**
 * Class Name : AccountFragment
 * Description: Show User's Account Fragment
 */

public class AccountFragment extends BaseFragment {

    TextView userID, userEmail, userName, userLastLogin, userLastSync, userReadCount;
    SessionManager sessionManager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session manager is created in onCreate, which runs before onCreateView, so it is
        // ready when the views are filled.
        sessionManager = new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_account, container, false);

        userID = (TextView) view.findViewById(R.id.user_id);
        userEmail = (TextView) view.findViewById(R.id.user_email);
        userName = (TextView) view.findViewById(R.id.user_name);
        userLastLogin = (TextView) view.findViewById(R.id.user_last_login);
        userLastSync = (TextView) view.findViewById(R.id.user_last_sync);
        userReadCount = (TextView) view.findViewById(R.id.user_read_count);
        Button logoutButton = (Button) view.findViewById(R.id.logout_button);

        // The map is read by the keys uid, email, last_login, name and last_sync; a key that is
        // missing gives null.
        HashMap<String, String> user = sessionManager.getCurrentUser();
        userID.setText(user.get("uid"));
        userEmail.setText(user.get("email"));
        userLastLogin.setText(Utilities.humanTime(user.get("last_login")));
        userName.setText(user.get("name"));
        userReadCount.setText(String.valueOf(sessionManager.readCount()));

        String last_sync = user.get("last_sync");
        String lastSyncString;
        // A null or empty last_sync means the user has never synced, so a fixed Persian label is
        // shown instead of calling humanTime.
        if (last_sync != null && !last_sync.equals("")) {
            lastSyncString = Utilities.humanTime(user.get("last_sync"));
        } else {
            lastSyncString = "هیچوقت";
        }
        userLastSync.setText(lastSyncString);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sessionManager.logout();
                Intent dashboard = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP removes any activities stacked above an existing MainActivity in the
                // task instead of adding another copy on top.
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                // The host activity is finished as well, so Back cannot return to the account
                // screen after logout.
                getActivity().finish();
            }
        });

        return view;
    }
}
