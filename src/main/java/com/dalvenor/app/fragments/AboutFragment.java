/*
 * Shows the about page with the app's version name from Utilities in its version label, and finish
 * hands control back to the hosting MainActivity.
 */
package com.dalvenor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.utilities.Utilities;

public class AboutFragment extends BaseFragment {

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.about_page, container, false);

		// App version
		TextView version = (TextView) view.findViewById(R.id.app_version);
		version.setText("نسخه " + Utilities.getAppVersionName(getActivity()));

		return view;
	}

	/**
	 * Calls backInStack on the host activity, so the fragment must be attached to a MainActivity;
	 * otherwise the cast throws ClassCastException.
	 */
	public void finish() {

		MainActivity activity = (MainActivity) getActivity();

		activity.backInStack();
	}
}
