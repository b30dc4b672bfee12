/*
 * Renders the what_is_new string resource as HTML in the changelog page's text view, using the
 * typeface Utilities returns for "yekan".
 */
package com.dalvenor.app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.utilities.Utilities;

public class ChangelogFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.changelog_page, container, false);

		TextView changelog = (TextView) view.findViewById(R.id.changelog_text);

		// Html.fromHtml turns tags inside the resource into styled spans, so they show as
		// formatting instead of literal markup.
		changelog.setText(Html.fromHtml(getString(R.string.what_is_new)));
		changelog.setTypeface(Utilities.getFont(getActivity(), "yekan"));
		return view;
	}
}
