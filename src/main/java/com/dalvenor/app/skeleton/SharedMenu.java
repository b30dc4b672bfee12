/*
 * Builds the main screen's action bar menu and a drop-down settings popup whose rows come from a
 * per-mode XML list, then routes taps on those rows to dashboard, search, share, display and
 * preference actions. onCreateOptionsMenu adds a search or a settings item depending on the mode.
 * It also creates the Common and DashboardHandler instances that the popup code reads later, so it
 * has to run before any popup is shown. Selecting the settings item calls showPopup, which
 * inflates the layout and fills its list through createPopupList and getPopupListItems. The window
 * is kept in pw so onKeyDown can close it with the menu key.
 */
package com.dalvenor.app.skeleton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.dalvenor.app.search.SearchFragment;
import com.dalvenor.app.utilities.Utilities;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SharedMenu {

	private Common common;

	private View popupView;
	private PopupWindow pw;

	SubMenu mainMenu;

	private Context context;
	private MainActivity activity;
	private DashboardHandler dashboardHandler;

	/**
	 * Both are set by the caller. pageID is dereferenced in getPopupListItems whenever the list
	 * has an add_to_dashboard row, so it must not be null then. pageTitle goes into new dashboard
	 * entries and their messages.
	 */
	public String pageTitle;
	public String pageID;

	/**
	 * Evaluates to 1000, since 0000 is an octal zero. That makes MENU_SEARCH 1006 and
	 * SUBMENU_SETTINGS 1009, the same values SharedMenu1 uses for these two IDs.
	 */
	public static final int MAIN_MENU = 0000 + 1000;

	public static final int MENU_SEARCH = MAIN_MENU + 6;
	public static final int SUBMENU_SETTINGS = MAIN_MENU + 9;

	/**
	 * The context is cast to MainActivity, so any other kind of context throws a
	 * ClassCastException here.
	 */
	public SharedMenu(final Context context) {
		this.context = context;
		activity = (MainActivity) context;
	}

	public void onCreateOptionsMenu(Menu menu, String mode) {

		menu.clear();

		common = new Common(this.context);

		dashboardHandler = new DashboardHandler(this.context);

		// A null mode is treated like "content" and gets only the search action. The modes list,
		// dual, detail and dashboard get only the settings action, and any other mode leaves the
		// menu empty.
		if (mode == null || mode.equals("content")) {

			menu.add(0, this.MENU_SEARCH, 0,
					R.string.actionbar_search).setIcon(R.drawable.ic_search_inverse)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		} else if (mode.equals("list") || mode.equals("dual") || mode.equals("detail") || mode.equals("dashboard")) {
			menu.add(0, this.SUBMENU_SETTINGS, 0, R.string.actionbar_setting)
					.setIcon(R.drawable.ic_menu_settings)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		}
	}

	public boolean onOptionsItemSelected(MenuItem item, String mode) {

		boolean result = true;

		// Returns true only for the two IDs that onCreateOptionsMenu adds, so other items fall
		// through to the caller's own handling.
		switch (item.getItemId()) {

			case MENU_SEARCH :
				activity.switchContent(new SearchFragment(), "جستجو");
				break;

			case SUBMENU_SETTINGS :

				View view = activity.findViewById(R.id.actionbar_custom_wrapper);

				showPopup(view, mode);

				break;

			default :
				result = false;
				break;

		}

		return result;
	}

	public void showPopup(View parent, String mode) {

		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.popup_layout, null, false);

		popupView = createPopupList(popupView, mode);

		pw = new PopupWindow(this.context);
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

		// Caps the popup width: a reported width of 720 gives 300, while 280 gives 270.
		int width = Utilities.getWidth(this.context);
		if (width > 300) {
			pw.setWidth(300);
		} else {
			pw.setWidth(270);
		}
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(false);

		pw.setContentView(popupView);

		// A large x offset pushes the popup against the right edge of the screen
		pw.showAsDropDown(parent, 3000, 0);
	}

	/**
	 * Each map must have an "id". Rows that are not separators also need "title" and "type", and
	 * non-checkbox rows need an "icon" key, because these values are dereferenced without null
	 * checks.
	 */
	public class PopupListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater inflater;

		public ArrayList<HashMap<String, String>> data;

		public PopupListAdapter(Context context,
				ArrayList<HashMap<String, String>> items) {
			this.data = items;
			mContext = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = null;

			HashMap<String, String> menuItem = data.get(position);

			// A SEPARATOR entry becomes an empty LinearLayout with no title, icon or background.
			if (menuItem.get("id").equals("SEPARATOR")) {
				vi = new LinearLayout(context);
			} else {
				vi = inflater.inflate(R.layout.popup_list_item, null);

				TextView title = (TextView) vi.findViewById(R.id.item_title);
				title.setText(menuItem.get("title"));

				ImageView icon = (ImageView) vi.findViewById(R.id.item_icon);
				if (menuItem.get("type").equals("checkbox")) {
					// Only the exact string "true" shows the checked box; getPopupListItems sets
					// it from preferences and dashboard state.
					if (menuItem.get("checked") != null
							&& menuItem.get("checked").equals("true")) {
						icon.setImageResource(R.drawable.checkbox_checked);
					} else {
						icon.setImageResource(R.drawable.checkbox_unchecked);
					}
				} else {
					if (!menuItem.get("icon").equals("")) {
						// Looks the icon up by drawable name in the app package; getIdentifier
						// returns 0 for an unknown name.
						int resource = parent.getResources().getIdentifier(
								menuItem.get("icon"), "drawable",
								"com.dalvenor.app");
						icon.setImageResource(resource);
					} else {
						icon.setVisibility(View.GONE);
					}
				}
				// Reads the outer common field, which onCreateOptionsMenu creates.
				if (common.isInNightMode()) {
					vi.setBackgroundResource(R.drawable.news_list_selector_normal_night);
				} else {
					vi.setBackgroundResource(R.drawable.news_list_selector_normal);
				}
			}

			return vi;
		}
	}

	public View createPopupList(View view, String mode) {

		ListView popuplist = (ListView) view.findViewById(R.id.submenu_list);
		PopupListAdapter popupListAdapter = new PopupListAdapter(this.context,
				getPopupListItems(mode));

		popuplist.setAdapter(popupListAdapter);

		popuplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				pw.dismiss();

				HashMap<String, String> item;
				item = popupListAdapter.data.get(position);

				if (item.get("id").equals("fullscreen")) {

					common.toggleFullscreen();

				} else if (item.get("id").equals("add_to_dashboard")) {

					// Toggles membership. A page not yet on the dashboard is added with an empty
					// icon and a confirmation, otherwise it is removed with an alert. Either way
					// the dashboard is rebuilt afterwards.
					if (!dashboardHandler.isDashboardItem(pageID)) {

						HashMap<String, String> dashboardItem = new HashMap<String, String>();
						dashboardItem.put("id", pageID);
						dashboardItem.put("title", pageTitle);
						dashboardItem.put("icon", "");
						dashboardHandler.addToDashboard(dashboardItem);

						Crouton.makeText(activity, "\"" + pageTitle + "\" به پیشخوان افزوده شد.", Style.CONFIRM).show();
					} else {

						dashboardHandler.removeFromDashboard(pageID);
						Crouton.makeText(activity, "\"" + pageTitle + "\" از پیشخوان حذف شد.", Style.ALERT).show();

					}
					activity.recreateDashboard();

				} else if (item.get("id").equals("search")) {

					activity.switchContent(new SearchFragment(), item.get("title"));

				} else if (item.get("id").equals("share")) {

					// Shares the item at activity.newsDetailPosition in newsDetailListData. The
					// news_share_message format receives its title and a link built from its id.
					int newsDetailPosition = activity.newsDetailPosition;
					HashMap<String, String> newsItem = activity.newsDetailListData.get(newsDetailPosition);

					String shareMessage = activity.getResources().getString(R.string.news_share_message);
					shareMessage = String.format(shareMessage, newsItem.get("title"), "http://newsportal.example/goto/?id=" + newsItem.get("id") + "&from=share");

					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, newsItem.get("title"));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
					activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getString(R.string.share_title)));

				} else if (item.get("id").equals("dashboard_mode_switch")) {

					common.dashboardTypeToggle();
					activity.createDashboardPager();

				} else if (item.get("id").equals("customize_dashboard")) {

					activity.switchContent(new DashboardSetupFragment(), item.get("title"));

				} else if (item.get("id").equals("fontsize")) {

					common.changeFontSizeDialog();

				} else if (item.get("id").equals("preference")) {

					activity.startActivity(new Intent(activity, SettingsActivity.class));

				} else if (item.get("id").equals("night_mode")) {
					// Inverts the stored night_mode flag, passing setNightMode the value read
					// before the inversion, then rebuilds the pager.
					if (common.getSharedPreferences().getBoolean(
							"night_mode", false)) {
						activity.setNightMode(true);
						common.getSharedPreferences().edit()
								.putBoolean("night_mode", false).commit();
					} else {
						activity.setNightMode(false);
						common.getSharedPreferences().edit()
								.putBoolean("night_mode", true).commit();
					}

					activity.createDashboardPager();
				}
			}
		});

		return view;
	}

	/**
	 * Loads the list for a mode from the local XML named "popup_" plus the mode, for example
	 * "popup_dual", then adjusts each entry from the current state.
	 */
	public ArrayList<HashMap<String, String>> getPopupListItems(String mode) {

		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		String itemsXML = Utilities.readLocalXml(this.context, "popup_" + mode);

		items = Utilities.xmlToArray(itemsXML);

		// An explicit iterator lets entries be dropped with iterator.remove during the loop
		// without a ConcurrentModificationException.
		Iterator<HashMap<String, String>> iterator = items.iterator();
		while (iterator.hasNext()) {
			HashMap<String, String> item = iterator.next();

			if (item.get("id").equals("fullscreen")) {

				boolean fullscreen_mode;
				fullscreen_mode = common.getSharedPreferences().getBoolean(
						"fullscreen_mode", false);
				if (fullscreen_mode) {
					item.put("checked", "true");
				}

			} else if (item.get("id").equals("night_mode")) {

				boolean night_mode;
				night_mode = common.getSharedPreferences().getBoolean(
						"night_mode", false);
				if (night_mode) {
					item.put("checked", "true");
				}

			} else if (item.get("id").equals("dashboard_mode_switch")) {

				// With the grid type active the entry gets the ic_dashboard_classic icon and its
				// title, otherwise ic_dashboard_modern.
				if (common.getDashboardType() == DashboardHandler.DASHBOARD_GRID) {

					item.put("title", "بازگشت به حالت کلاسیک");
					item.put("icon", "ic_dashboard_classic");
				} else {
					item.put("title", "بازگشت به حالت مدرن");
					item.put("icon", "ic_dashboard_modern");
				}

			} else if (item.get("id").equals("add_to_dashboard")) {

				// The readitlater and bookmarks pages lose their add_to_dashboard entry. For other
				// pages the entry shows checked when the page is already on the dashboard.
				if (pageID.equals("readitlater") || pageID.equals("bookmarks")) {
					iterator.remove();
					continue;
				}

				if (dashboardHandler.isDashboardItem(pageID)) {
					item.put("checked", "true");
				}

			}
		}

		return items;
	}

	/**
	 * The activity parameter and the local common shadow the fields of the same names. Only a
	 * key's first press is handled, since any event with a nonzero repeat count returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event, Activity activity, ActionBar supportActionBar, Menu mainMenu) {

		boolean result = true;

		Common common = new Common(activity);

		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {

			// In fullscreen mode the menu key toggles the action bar. Otherwise it closes an open
			// popup, or opens one by performing the settings item's action.
			if (common.getSharedPreferences().getBoolean(
					"fullscreen_mode", false)) {
				if (supportActionBar.isShowing()) {
					supportActionBar.hide();
				} else {
					supportActionBar.show();
				}
			} else {

				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				} else {
					mainMenu.performIdentifierAction(this.SUBMENU_SETTINGS, 0);
				}

			}

		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			// Returning false for MainActivity leaves the back key to the platform; other
			// activities go back directly.
			if (activity instanceof MainActivity) {
				result = false;
			} else {
				activity.onBackPressed();
			}

		} else if ((keyCode == KeyEvent.KEYCODE_SEARCH)
				&& (event.getRepeatCount() == 0)
				&& (activity instanceof MainActivity)) {

			MainActivity mainActivity = (MainActivity) activity;

			mainActivity.switchContent(new SearchFragment(), "جستجو");

		} else {
			result = false;
		}

		return result;
	}

}
