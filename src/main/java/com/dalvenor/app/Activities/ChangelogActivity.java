/*
 * Shows the changelog string resource as formatted HTML in one text view, and sends an analytics
 * screen view each time the activity starts.
 */
package com.dalvenor.app.Activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dalvenor.app.Common.Analytics;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;

public class ChangelogActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changelog);
		
		TextView changelog = (TextView) findViewById(R.id.changelog_text);
		// The resource text goes through textFormatter.format first, and only then does
		// Html.fromHtml parse its markup, so the formatter's output is what gets rendered.
		changelog.setText(Html.fromHtml(textFormatter.format(getString(R.string.changelog))));
		changelog.setTypeface(textFormatter.typeface);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreenView("تاریخچه تغییرات");
	}
}
