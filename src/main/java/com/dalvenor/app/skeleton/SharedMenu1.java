/*
 * Provides a second action bar menu and key handler, with menu IDs 1001 to 1009 built on a base of
 * 1000. onCreateOptionsMenu adds a search or settings item by mode and creates the
 * DashboardHandler that the add-to-dashboard branch later uses, so it must run first. Selecting an
 * item opens screens, toggles the window's fullscreen flags together with a stored preference,
 * toggles dashboard membership for pageID, or shows a popup near the top-right. onKeyUp maps the
 * menu, back and search keys onto these actions.
 */
package com.dalvenor.app.skeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.dashboard.setup.DashboardSetupFragment;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.fragments.SettingsActivity;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.search.SearchAcitivity;
import com.dalvenor.app.search.SearchFragment;
import com.dalvenor.app.user.AccountFragment;
import com.dalvenor.app.user.CustomizeSourcesFragment;

import java.util.HashMap;

public class SharedMenu1 {

	private View popupView;
	private PopupWindow pw;

	SubMenu mainMenu;

	DashboardHandler dashboardHandler;

	public String pageTitle;
	public String pageID;

	public static final int MAIN_MENU = 0000 + 1000;

	public static final int SUBMENU_DASHBOARD_SETUP = MAIN_MENU + 1;
	public static final int SUBMENU_DASHBOARD_ADD = MAIN_MENU + 2;
	public static final int SUBMENU_ACCOUNT = MAIN_MENU + 3;
	public static final int SUBMENU_FULLSCREEN = MAIN_MENU + 4;
	public static final int SUBMENU_ADD_TO_DASHBOARD = MAIN_MENU + 5;
	public static final int MENU_SEARCH = MAIN_MENU + 6;
	public static final int SUBMENU_PREFERENCE = MAIN_MENU + 7;
	public static final int SUBMENU_SOURCES = MAIN_MENU + 8;
	public static final int SUBMENU_SETTINGS = MAIN_MENU + 9;

	/**
	 * pageID and pageTitle name the page that the add-to-dashboard action toggles. The no-argument
	 * constructor leaves them null until they are assigned through the public fields.
	 */
	public SharedMenu1(String pageID, String pageTitle) {
		this.pageID = pageID;
		this.pageTitle = pageTitle;
	}

	public SharedMenu1() {

	}

	public void onCreateOptionsMenu(Context context, Menu menu, String mode) {

		menu.clear();

		Common common = new Common(context);

		dashboardHandler = new DashboardHandler(context);

		// A null mode counts as dashboard and gets the search action, list gets the settings
		// action, and other modes leave the menu empty.
		if (mode == null || mode.equals("dashboard")) {

			menu.add(0, this.MENU_SEARCH, 0,
					R.string.actionbar_search).setIcon(R.drawable.ic_search_inverse)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		} else if (mode.equals("list")) {
			menu.add(0, this.SUBMENU_SETTINGS, 0, R.string.actionbar_setting)
					.setIcon(R.drawable.ic_menu_settings)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		}
	}

	public boolean onOptionsItemSelected(MenuItem item, Activity activity) {

		Common common = new Common(activity);
		boolean result = true;

		Intent i;

		// Returns false for any ID without a case, including SUBMENU_DASHBOARD_ADD (1002).
		switch (item.getItemId()) {

			case SUBMENU_DASHBOARD_SETUP :

				i = new Intent(activity, DashboardSetupFragment.class);
				activity.startActivity(i);

				break;

			case SUBMENU_ACCOUNT :

				i = new Intent(activity, AccountFragment.class);
				activity.startActivity(i);

				break;

			case SUBMENU_PREFERENCE :

				i = new Intent(activity, SettingsActivity.class);
				activity.startActivity(i);

				break;

			case SUBMENU_SOURCES :

				i = new Intent(activity, CustomizeSourcesFragment.class);
				activity.startActivity(i);

				break;

			case MENU_SEARCH :

				MainActivity mainActivity = (MainActivity) activity;

				mainActivity.switchContent(new SearchFragment(), "جستجو");

				break;

			case SUBMENU_FULLSCREEN :

				// Flips the item's check mark, then flips the window from the stored preference.
				// When fullscreen_mode is true, the window is forced out of fullscreen and false
				// is stored. Otherwise FLAG_FULLSCREEN is set, the force flag is cleared and true
				// is stored.
				item.setChecked(!item.isChecked());

				boolean fullscreen_mode;
				fullscreen_mode = common.getSharedPreferences().getBoolean(
						"fullscreen_mode", false);
				if (fullscreen_mode) {
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					activity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					common.getSharedPreferences().edit()
							.putBoolean("fullscreen_mode", false).commit();
				} else {
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					common.getSharedPreferences().edit()
							.putBoolean("fullscreen_mode", true).commit();
				}

				break;

			case SUBMENU_ADD_TO_DASHBOARD :

				// Uses the handler created in onCreateOptionsMenu; a new entry carries only id and
				// title.
				if (dashboardHandler.isDashboardItem(pageID)) {

					dashboardHandler.removeFromDashboard(pageID);

				} else {

					HashMap<String, String> dashboardItem = new HashMap<String, String>();
					dashboardItem.put("id", pageID);
					dashboardItem.put("title", pageTitle);
					dashboardHandler.addToDashboard(dashboardItem);

				}

				break;

			case SUBMENU_SETTINGS :

				MainActivity act = (MainActivity) activity;
				// The popup anchors to the action bar's custom view, and the cast requires a
				// MainActivity.
				showPopup(act, act.getSupportActionBar().getCustomView());

				break;

			default :
				result = false;
				break;

		}

		return result;
	}

	/**
	 * Acts on every key-up of these keys, regardless of repeat count. Returning false for back in
	 * MainActivity leaves that key to the platform.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event, Activity activity, ActionBar supportActionBar, Menu mainMenu) {

		boolean result = true;

		Common common = new Common(supportActionBar.getThemedContext());

		// With fullscreen_mode on, the menu key shows or hides the action bar; otherwise it
		// performs the settings item (1009) through the given menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (common.getSharedPreferences().getBoolean(
					"fullscreen_mode", false)) {
				if (supportActionBar.isShowing()) {
					supportActionBar.hide();
				} else {
					supportActionBar.show();
				}
			} else {

				mainMenu.performIdentifierAction(this.SUBMENU_SETTINGS, 0);

			}

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (activity instanceof MainActivity) {
				result = false;
			} else {
				activity.onBackPressed();
			}

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			activity.startActivity(new Intent(activity, SearchAcitivity.class));

		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Shows the inflated popup_layout as it is, at wrap-content size with the AnimationPopup
	 * style. It is placed at the top-right of the anchor's window, 105 pixels down, and a touch
	 * outside dismisses it.
	 */
	public void showPopup(Context context, View parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.popup_layout, null, false);

		pw = new PopupWindow(context);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);

		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});

		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(false);

		pw.setContentView(popupView);

		pw.setAnimationStyle(R.style.AnimationPopup);

		pw.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, 105);
	}

}
