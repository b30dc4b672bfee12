/*
 * Base for activities with a sliding side menu. On creation it sizes and styles the SlidingMenu,
 * builds the same custom action bar used elsewhere, puts a counter badge on the home icon and
 * shows a tutorial overlay when the menu opens. The page id and the subtitle go through a
 * SharedMenu that is created only when the activity is a MainActivity, so those members rely on
 * that subclass; keys go to it when there is one. The title setter switches between a text title and a logo image. The
 * subtitle setter animates the subtitle in the first time it appears.
 */
package com.dalvenor.app.skeleton;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.utilities.Utilities;
import com.readystatesoftware.viewbadger.BadgeView;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	public Menu mainMenu;
	/**
	 * Shared with Common in onCreate and read by the delayed check there.
	 */
	BadgeView badge;
	public Common common;
	public SlidingMenu slidingMenu;
	public SharedMenu sharedMenu;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The tablet offset depends on screen width, so it is recomputed after a configuration
		// change such as rotation. Tablets get half the width as the behind offset; phones use the
		// slidingmenu_offset dimension.
		if (common.isInTablet()) {
			slidingMenu.setBehindOffset(Utilities.getWidth(this) / 2);
		} else {
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sharedMenu is created only for MainActivity and otherwise stays null. setPageID,
		// getPageID, setPageSubTitle and onKeyDown all use it.
		if (this instanceof MainActivity) {
			sharedMenu = new SharedMenu(this);
		}
		// Built before the sliding menu setup because isInTablet decides the offset below.
		common = new Common(this);

		slidingMenu = getSlidingMenu();
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		if (common.isInTablet()) {
			slidingMenu.setBehindOffset(Utilities.getWidth(this) / 2);
		} else {
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				ShowcaseView.ConfigOptions options = new ShowcaseView.ConfigOptions();
				options.hideOnClickOutside = false;
				options.shotType = ShowcaseView.TYPE_ONE_SHOT;
				options.showcaseId = 12;

				int leftTutorial;
				// Sets the overlay's x position. On a tablet 1280 pixels wide it is 1280 / 2 - 140
				// = 500; on a phone 720 wide it is 720 - 160 = 560. The y position is fixed at
				// 150.
				if (common.isInTablet()) {
					leftTutorial = (Utilities.getWidth(BaseSlidingFragmentActivity.this) / 2) - 140;
				} else {
					leftTutorial = Utilities
							.getWidth(BaseSlidingFragmentActivity.this) - 160;
				}

				ShowcaseView.insertShowcaseView(
						leftTutorial,
						150f,
						BaseSlidingFragmentActivity.this,
						"عضویت در خبرگردی",
						"تعدادی از امکانات برنامه مانند: نشان کردن، مطالعه در آینده و نیز گلچین منابع، نیاز به عضویت در کلوپ خبرگردی دارد.",
						options);
			}
		});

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

		// Looked up after setCustomView, which adds the actionbar_title layout to the window.
		ImageView homeIcon = (ImageView) findViewById(R.id.actionbar_home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the home icon opens the menu with animation.
				slidingMenu.showBehind(true);
			}
		});

		badge = new BadgeView(this, homeIcon);
		badge.setText("0");
		badge.setTextSize(12);
		badge.setBadgeBackgroundColor(Color.parseColor("#ff4444"));
		badge.setTypeface(Utilities.getFont(this, "yekan"));
		badge.setBadgePosition(BadgeView.POSITION_BOTTOM_LEFT);
		// Common receives the badge, and the delayed check below reads whatever text the badge
		// holds three seconds later.
		common.setBadge(badge);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// After 3000 ms the badge is shown only if its text is no longer "0". It slides in
				// 100 pixels from the left with a bounce over one second.
				if (!badge.getText().equals("0")) {
					TranslateAnimation anim = new TranslateAnimation(-100, 0,
							0, 0);
					anim.setInterpolator(new BounceInterpolator());
					anim.setDuration(1000);
					badge.show(anim);
				}
			}
		}, 3000);
	}

	public void setPageID(String id) {
		sharedMenu.pageID = id;
	}

	public String getPageID() {
		return sharedMenu.pageID;
	}

	public void setPageTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		ImageView typoView = (ImageView) findViewById(R.id.actionbar_dalvenor);
		// Only the exact app name switches to the logo image. Null or any other title goes into
		// the text view.
		if (title != null && title.equals("خبرگردی")) {
			titleView.setVisibility(View.GONE);
			typoView.setVisibility(View.VISIBLE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			typoView.setVisibility(View.GONE);
		}
	}

	public void setPageSubTitle(String subTitle) {
		// Keeps the subtitle in sharedMenu as well as showing it.
		sharedMenu.pageTitle = subTitle;
		TextView subtitleView = (TextView) findViewById(R.id.actionbar_subtitle);
		subtitleView.setText(subTitle);
		LinearLayout actionbarTitleWrapper = (LinearLayout) findViewById(R.id.actionbar_title_wrapper);
		// The animations run only while the subtitle is still hidden. In practice only the first
		// call on a screen animates; later calls just change the text.
		if (subtitleView.getVisibility() == View.GONE) {
			subtitleView.setVisibility(View.VISIBLE);
			// All types are absolute, so the title wrapper moves from y 0 to y -11 pixels, and
			// setFillAfter keeps it there.
			TranslateAnimation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -11);
			slideAnimation.setDuration(700);
			slideAnimation.setFillAfter(true);
			actionbarTitleWrapper.startAnimation(slideAnimation);

			Animation anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_in_up);
			subtitleView.startAnimation(anim);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is passed to SharedMenu, where there is one, with the action bar and mainMenu; the
		// keys it does not handle go on to the framework's default key handling.
		if (sharedMenu == null || !sharedMenu.onKeyDown(keyCode, event, this, getSupportActionBar(),
				mainMenu))
			return super.onKeyDown(keyCode, event);

		return true;
	}

	public void enableWireless(View button) {
		// The View argument is not read; the method only opens the system Wi-Fi settings.
		Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(settingsIntent);
	}

	public void enableData(View button) {
		// Opens the system wireless and network settings screen.
		Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(settingsIntent);
	}
}
