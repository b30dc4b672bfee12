/*
 * Shared base activity that inflates the options menu and routes its items. About and preferences
 * open their activities, share opens a chooser for a plain-text message, and unknown ids go to the
 * framework. BackAction lets an action bar button trigger the enclosing activity's back handling.
 */
package com.dalvenor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dalvenor.app.R;
import com.dalvenor.app.Activities.AboutActivity;
import com.dalvenor.app.fragments.SettingsActivity;
import com.markupartist.android.widget.ActionBar;

public class BaseActivity extends Activity {

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);

		return true;
	}

	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_update:
			// Update is consumed without doing anything, since handled stays true.
			break;

		case R.id.menu_about:
			// Launch About view
			Intent aboutIn = new Intent(this, AboutActivity.class);
			startActivity(aboutIn);
			break;
		case R.id.menu_share:
			// Share
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_message));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.app_share_title)));
			break;

		case R.id.menu_preferences:
			// Launch preferences
			Intent prefIn = new Intent(this, SettingsActivity.class);
			startActivity(prefIn);
			break;

		default:
			// Only ids not matched above fall through to the framework's default handling.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	
	/**
	 * The class is inner, not static, so performAction calls onBackPressed on the enclosing
	 * activity instance.
	 */
	public class BackAction implements ActionBar.Action {

	    public int getDrawable() {
	        return R.drawable.ic_action_back;
	    }

	    public void performAction(View view) {
	        onBackPressed();
	    }
	}
}
