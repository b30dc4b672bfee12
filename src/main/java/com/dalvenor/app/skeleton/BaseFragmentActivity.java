/*
 * Base activity that gives a screen the app's custom action bar. The built-in title, home and logo
 * are hidden, the actionbar_title layout is shown as a custom view, and a drawable background is
 * applied. The activity also plays a zoom transition whenever it is paused.
 */
package com.dalvenor.app.skeleton;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.dalvenor.app.R;

public class BaseFragmentActivity extends SherlockFragmentActivity {

	public Menu mainMenu;

	SharedMenu sharedMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayShowTitleEnabled(false);
		supportActionBar.setIcon(R.drawable.ic_menu_sliding);
		supportActionBar.setDisplayShowCustomEnabled(true);
		supportActionBar.setHomeButtonEnabled(false);
		supportActionBar.setDisplayUseLogoEnabled(false);
		supportActionBar.setDisplayShowHomeEnabled(false);
		supportActionBar.setCustomView(R.layout.actionbar_title);

		Drawable actionbar = this.getResources()
				.getDrawable(R.drawable.actionbar);
		supportActionBar.setBackgroundDrawable(actionbar);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause runs when another screen starts or this one finishes, so calling
		// overridePendingTransition here applies the zoom animations to that transition.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

}
