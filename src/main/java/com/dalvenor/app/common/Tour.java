/*
 * Builds one showcase tour slide around a target given either as a view id or as a view, with its
 * title and description. Both overloads work alike and return the inserted ShowcaseView.
 */
package com.dalvenor.app.common;

import android.app.Activity;
import android.view.View;

import com.github.espiandev.showcaseview.ShowcaseView;

public class Tour {
	/**
	 * create tour slide by view id
	 */
	public static ShowcaseView createSlide(Activity activity, int viewID, String id, String title, String description, View.OnClickListener clickListener) {
		ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
		// Taps outside the highlight do not close the slide; it ends through its button.
		co.hideOnClickOutside = false;
		ShowcaseView sv = ShowcaseView.insertShowcaseView(viewID, activity, title, description, co);
		// A given listener replaces the button's own click action, which is kept when none is
		// given.
		if (clickListener != null) {
			sv.overrideButtonClick(clickListener);
		}
		return sv;
	}

	/**
	 * create tour slide by view
	 */
	public static ShowcaseView createSlide(Activity activity, View view, String id, String title, String description, View.OnClickListener clickListener) {
		ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
		co.hideOnClickOutside = false;
		ShowcaseView sv = ShowcaseView.insertShowcaseView(view, activity, title, description, co);
		if (clickListener != null) {
			sv.overrideButtonClick(clickListener);
		}
		return sv;
	}

}
