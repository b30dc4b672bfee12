/*
 * Base fragment for the app's screens: it creates a Common helper on creation and lets subclasses
 * set the title and subtitle shown in the host activity's custom action bar.
 */
package com.dalvenor.app.skeleton;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.main.MainActivity;

public class BaseFragment extends SherlockFragment {

	public Common common;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		common = new Common(getActivity());
	}

	public void setPageTitle(String title) {
		// Looks up the title view in the host activity, so it works only after that activity has
		// set a custom action bar view that contains actionbar_title.
		TextView titleView = (TextView) getSherlockActivity().findViewById(
				R.id.actionbar_title);
		titleView.setText(title);
	}

	public void setPageSubTitle(String subTitle) {
		// Only a MainActivity host shows a subtitle; the dashboard screen has none.
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).setPageSubTitle(subTitle);
	}

}
