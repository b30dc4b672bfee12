/*
 * Shows the donate text and a button that opens an external URL with an ACTION_VIEW intent. The
 * URL carries the user's uid and the id from common.getUUID as query parameters.
 */
package com.dalvenor.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.user.SessionManager;

import java.util.HashMap;

public class DonateFragment extends BaseFragment {

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.donate_page, container, false);

		SessionManager sessionManager = new SessionManager(getActivity());
		Common common = new Common(getActivity());

		TextView donateText = (TextView) view.findViewById(R.id.donate_text);

		donateText.setText(getString(R.string.donate_text));


		// Guests are sent as uid "0"; a logged-in user sends the session's "uid" value.
		String uid = "0";
		if (sessionManager.isLoggedIn()) {
			HashMap<String, String> currentUser = sessionManager
					.getCurrentUser();
			uid = currentUser.get("uid");
		}

		// Final copies let the click listener capture these values. They are fixed when the view
		// is created, so a later login shows up only after the view is rebuilt.
		final String finalUid = uid;
		final String uuid = common.getUUID();

		Button button = (Button) view.findViewById(R.id.donate_button);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://pay.sample.example?uid=" + finalUid + "&uuid=" + uuid)));
			}
		});


		return view;
	}
	
	/**
	 * Requires attachment to a MainActivity and returns through its backInStack.
	 */
	public void finish() {

		MainActivity activity = (MainActivity) getActivity();
		
		activity.backInStack();
	}
}
