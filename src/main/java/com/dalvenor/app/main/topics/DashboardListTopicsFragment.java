/*
 * A fragment that lists the topics DashboardHandler returns for the "page" argument, through a
 * DashboardListTopicsAdapter that also gets this fragment.
 */
package com.dalvenor.app.main.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvenor.app.R;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.skeleton.BaseFragment;

/** A page of topics of one kind (argument "page"), each with its add/remove-to-dashboard button. */
public class DashboardListTopicsFragment extends BaseFragment {

	public ListView lv;
	public DashboardListTopicsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dashboard_topics_list_fragment, container, false);
		// The fragment must be created with arguments holding "page"; with no arguments
		// getArguments() is null and this throws NullPointerException.
		adapter = new DashboardListTopicsAdapter(getActivity(), this,
				new DashboardHandler(getActivity()).getTopics(getArguments().getString("page")));
		lv = (ListView) view.findViewById(R.id.topics_list);
		lv.setAdapter(adapter);
		return view;
	}
}
