/*
 * Builds and shows a one-button dialog listing release notes from the `what_is_new` string array,
 * one inflated row per entry. The dialog reuses the shared `alert_dialog` layout: it sets the
 * title to a fixed prefix plus the app version name, hides the plain message view and fills the
 * content wrapper with a scrolling column of rows. An OK button that only dismisses is appended to
 * the buttons wrapper, and the window background is chosen by API level before `show()`.
 */
package com.dalvenor.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.PersianButton;
import com.dalvenor.app.utilities.Utilities;

public class WhatIsNew {

	public static void show(Activity activity) {
		
		// Each entry becomes one row; an empty array still shows the dialog, with an empty content
		// area and the OK button.
		String[] noteStrings = activity.getResources().getStringArray(R.array.what_is_new);
		
		final Dialog dialog = new Dialog(activity);

		// Android requires window features to be requested before `setContentView`, so this call
		// must stay above it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = dialog.getLayoutInflater();
		View contentView = layoutInflater.inflate(R.layout.alert_dialog, null);
		dialog.setContentView(contentView);

		LinearLayout buttonsWrapper = (LinearLayout) dialog.findViewById(R.id.buttons_wrapper);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		dialogTitle.setText("تازه در خبرگردی " + Utilities.getAppVersionName(activity));

		TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
		// The layout serves both simple and custom dialogs: the message view is hidden and the
		// content wrapper shown so only the note rows appear.
		messageTextView.setVisibility(View.GONE);
		
		LinearLayout contentWrapper = (LinearLayout) dialog.findViewById(R.id.content_wrapper);
		contentWrapper.setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		// A `ScrollView` may hold only one direct child, so rows go into a vertical `LinearLayout`
		// that scrolls as a whole when the notes outgrow the screen.
		ScrollView scrollView = new ScrollView(activity);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);
		
		for(int i=0;i<noteStrings.length;i++) {
			View v = inflater.inflate(R.layout.whats_new_row, null);
			TextView tv = (TextView) v.findViewById(R.id.bazaarutils_whats_new_row_note);
			tv.setText(noteStrings[i]);
			linearLayout.addView(v);
		}
		contentWrapper.addView(scrollView);

		PersianButton okButton = new PersianButton(activity);
		// The margin is set in raw pixels, not density-independent units, so its visible size
		// differs across screens.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		okButton.setLayoutParams(layoutParams);
		okButton.setText(R.string.ok);
		okButton.setBackgroundResource(R.drawable.dialog_button);
		buttonsWrapper.addView(okButton);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// `dialog` is declared final so this anonymous listener can capture it.
				dialog.dismiss();
				
			}
		});
		// Before Ice Cream Sandwich the window asks for a blur behind it; from that level on, a
		// color drawable is set as the background instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
		else {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x07000000));
		}
		dialog.show();

	}
}
