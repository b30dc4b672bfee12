/*
 * Runs the app's main screen: a swipeable dashboard pager with an underline indicator, a sliding
 * side menu, and news list or detail content switched through the inherited mode and back stack.
 * onCreate runs startup checks, restores the saved stack and mode or starts in dashboard mode,
 * then either shows a forced-upgrade message or builds the pager. Page changes update the subtitle
 * and the sliding-menu touch mode, trigger deferred dashboard rebuilds and show one-time showcase
 * hints. onSaveInstanceState writes the stack, list title, list data and detail position under the
 * same keys onCreate reads back.
 */
package com.dalvenor.app.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.dalvenor.app.R;
import com.dalvenor.app.behind.DashboardBehindFragment;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.common.WhatIsNew;
import com.dalvenor.app.dashboard.DashboardFragment;
import com.dalvenor.app.dashboard.DashboardGridAdapter;
import com.dalvenor.app.dashboard.DashboardListAdapter;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.main.topics.DashboardListTopicsFragment;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.skeleton.SharedMenu;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainActivity extends MainBaseActivity {
	
	/**
	 * Replaced on every createDashboardPager call; recreateTopicList and recreateDashboard use it
	 * to reach page fragments by page index.
	 */
	private MainFragmentAdapter mAdapter;
	
	private UnderlinePageIndicator mIndicator;
	
	/** Int for multiple tab pagers to have different IDs **/
	int vpID;
	
	/** The intent of the older screens' home action: back to the main screen, over them. */
	public static Intent createIntent(Context context) {
		return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** needToRecreateDashboard flag is to determine whether or not dashboard needs to be recreated **/
	public boolean needToRecreateDashboard = false;
	
	/** keeps the current page of the dashboard **/
	private int dashboardPagerPosition = 0;

	/**
	 * Created in onCreate and committed into the sliding menu's menu_frame.
	 */
	public DashboardBehindFragment dashboardBehindFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/** Check how often application is run **/
		int runtimeMode = common.checkFirstRunTime();
		
		/** Show WhatIsNew dialog on upgrade **/
		if (runtimeMode == Common.RUN_TIME_UPGRADE) {
			WhatIsNew.show(this);
			/** Register again **/
			api.register(true);
		}
		
		if(common.isInFullscreenMode()) {
			common.enableFullscreen();
		}
		
		if (common.isInNightMode()) {
			common.enableNightMode();
		}
		
		/** Start with removing old cached data **/
		common.clearCache(this);
		
		/** check whether API responses need to be reshaped **/
		common.checkReshape();
		
		/** Start the App in their initial mode **/
		if (savedInstanceState != null) {
			/** Restore the previous state of the app after a configuration change **/
			ArrayList<HashMap<String, String>> detailData = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("data");
			// The last stack entry names the mode that was showing. It is taken off the stack and
			// then re-entered through switchToNewsDetail or setMode, so the saved stack must hold
			// at least one entry.
			stack = (ArrayList<String>) savedInstanceState.getSerializable("stack");
			String lastStack = stack.get(stack.size()-1);
			stack.remove(stack.size()-1);
			newsListTitle = savedInstanceState.getString("newsListTitle");
			newsDetailPosition = savedInstanceState.getInt("newsDetailPosition");
			
			if (lastStack.equals("detail")) {
				switchToNewsDetail(detailData, newsDetailPosition);
			} else {
				setMode(lastStack);
			}
			

		} else {
			setMode("dashboard");
		}
		
		// forcing an update, the new version message replaces the dashboard
		if (common.newVersionAvailableforceToUpgrade()) {
			// The cached version XML is read under latestVersionXML with an empty default and
			// turned into a map for the message view. In this branch no pager is built and the
			// message fills dashboardWrapper.
			SharedPreferences sharedPreferences = common.getSharedPreferences();
			String latestVersionXML = sharedPreferences.getString("latestVersionXML", "");
			HashMap<String, String> item = api.versionXmlToArray(latestVersionXML);
			
			View messageView = getLayoutInflater().inflate(R.layout.new_version_available, null);
			api.prepareNewVersionUI(messageView, item);
			dashboardWrapper.addView(messageView);
		} else {
			createDashboardPager();
		}
		
		// Resetting badges
		common.resetBadge();
		
		// Sliding menu content
		this.dashboardBehindFragment = new DashboardBehindFragment();
		this.setBehindContentView(R.layout.sliding_menu_frame);
		getSupportFragmentManager()
	        .beginTransaction()
	        .replace(R.id.menu_frame, this.dashboardBehindFragment)
	        .commit();

		/** Tapping the action bar title goes back home **/
		LinearLayout titleWrapper = (LinearLayout) findViewById(R.id.actionbar_title_wrapper);
		titleWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToHome();
				
			}
		});
		
		
		/** One time push registration **/
		SharedPreferences sharedPreferences = common.getSharedPreferences();
		if(!sharedPreferences.getBoolean("registered", false)) {
			api.register(false);
		}
		
		/** run an asynchronous operation **/
		common.checkForAsyncOperation();
		
	} // end of onCreate method
	
	
	/**
	 * Always builds a fresh pager and indicator in place of whatever dashboardWrapper held, and
	 * keeps the page last stored in dashboardPagerPosition.
	 */
	public void createDashboardPager() {
		
		getSlidingMenu().showAbove(true);
			
		dashboardWrapper.removeAllViews();
		
		mPager = new ViewPager(this);

		Date date = new java.util.Date();
		// The id is the hash of "VP1" plus the current epoch seconds, so pagers built in different
		// seconds get different ids. For example, a rebuild one second later gets an id one
		// higher. The int addition can wrap, which still gives an id.
		int nowTimeSec = (int) TimeUnit.MILLISECONDS.toSeconds(date.getTime());
		
		vpID = "VP1".hashCode() + nowTimeSec;
		
		// for multiple ViewPagers on one activity, each must be set with a different ID, otherwise after the orientation change
		// ViewPager will follow ResourceIDs of the first initiation
		mPager.setId(vpID);
		
		mAdapter = new MainFragmentAdapter(getSupportFragmentManager(),vpID);
		mPager.setAdapter(mAdapter);
		
		// A height of 0 with weight 1 lets the pager take the space the 5 px indicator leaves in
		// the wrapper.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		mPager.setLayoutParams(params);
		
		mIndicator = new UnderlinePageIndicator(this);
		
		mIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
		mIndicator.setSelectedColor(Color.parseColor("#ff0000"));
		mIndicator.setBackgroundColor(Color.parseColor("#cccccc"));
		mIndicator.setFades(false);
		mIndicator.setViewPager(mPager);
		// Reopens the page that was last selected, since dashboardPagerPosition outlives each
		// rebuilt pager.
		mIndicator.setCurrentItem(dashboardPagerPosition);
		
		
		// The listener goes on the indicator because the indicator was just bound to the pager
		// with setViewPager and forwards page events to it.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				dashboardPagerPosition = position;
				
				// fragmentTitles is indexed by page position, so it needs an entry for every page
				// the adapter serves.
				setPageSubTitle(fragmentTitles[position]);
				
				if (position == 0) {
					
					// if flag is set to true then dashboard needs to be recreated
					if(needToRecreateDashboard==true) {
						recreateDashboard();
						needToRecreateDashboard=false;
					}
				}
				
				if (position == 4) {

					// Each time page 4 is selected, the search hint is posted to run 500 ms later
					// rather than at once.
					Handler handler = new android.os.Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {

							ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
							co.hideOnClickOutside = false;
							// show only once
							co.shotType = ShowcaseView.TYPE_ONE_SHOT;
							co.showcaseId = 5;
							
							ShowcaseView sv = ShowcaseView.insertShowcaseViewWithType(
									ShowcaseView.ITEM_ACTION_OVERFLOW, SharedMenu.MENU_SEARCH,
									MainActivity.this, "جستجو",
									"اگر در بین صفحات خبری موضوع مورد نظر خود را نیافتید، با جستجو موضوع را پیدا و به صفحه پیشخوان خود بیافزایید." ,
									co);
							
							sv.setShowcaseItem(2, SharedMenu.MENU_SEARCH, MainActivity.this);
							
							
						}
					}, 500);

				}
				
				
				// Reapplied on every selection: page 0 sets the full-screen touch mode and every other
				// page the margin mode.
				switch (position) {
				case 0:
					// dashboard
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;

					default:
						
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						
						
				}
				
            }
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// onPageScrolled fires many times during a swipe. This branch acts only when page
				// 1 sits with no pixel offset.
				if (position == 1 && positionOffsetPixels==0) {
					
					ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
					co.hideOnClickOutside = false;
					// show only once
					co.shotType = ShowcaseView.TYPE_ONE_SHOT;
					co.showcaseId = 4;
					// The shown flag is read from the showcase_internal preferences under
					// "hasShot" plus the id, so with id 4 the key is "hasShot4". Once that flag is
					// set, no hint view is built again.
					SharedPreferences sp = getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
				    boolean hasShot = sp.getBoolean("hasShot"+ co.showcaseId, false);
					
					if (!hasShot) {
						
						// The hint targets the topic button in child row 4 of page 1's list view, once
						// the list shows that row.
						DashboardListTopicsFragment fragment = (DashboardListTopicsFragment) mAdapter.getFragment(1);
						if (fragment != null && fragment.lv != null && fragment.lv.getChildAt(4) != null)
							ShowcaseView.insertShowcaseView(fragment.lv.getChildAt(4).findViewById(R.id.topic_button), MainActivity.this, "افزودن به پیشخوان", "با انتخاب علامت +، آیتم مورد نظر به پیشخوان اضافه و با لمس مجدد، از پیشخوان حذف می شود.", co);
						

					}
				
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		// The pager is added first, so the indicator sits after it in the wrapper.
		dashboardWrapper.addView(mPager);
		dashboardWrapper.addView(mIndicator);
		
	}
	
	
	/**
	 * Maps pages 1 to 4 onto the special, category, source and province topic lists, reloads that
	 * list from dashboardHandler and pushes it into the page's adapter. Nothing happens when the
	 * adapter holds no fragment for that page.
	 */
	public void recreateTopicList(int listId) {
		
		DashboardListTopicsFragment fragment = (DashboardListTopicsFragment) mAdapter.getFragment(listId);
		
		if (fragment != null) {
			
			String listType = null;
			switch (listId) {
			case 1:
				listType = "special";
				break;
			case 2:
				listType = "category";
				break;
			case 3:
				listType = "source";
				break;
			case 4:
				listType = "province";
				break;
				
			}
			
			ArrayList<HashMap<String, String>> topics = dashboardHandler.getTopics(listType);
			
			fragment.adapter.data = topics;
			fragment.adapter.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Reloads dashboard items through a new DashboardHandler. It rebuilds the view only when the
	 * fragment already has an adapter, picking grid or list by the dashboard type.
	 */
	public void recreateDashboard() {
		
		DashboardFragment fragment = (DashboardFragment) mAdapter.getFragment(0);

		DashboardHandler dbHandler = new DashboardHandler(this);
		
		ArrayList<HashMap<String, String>> data = dbHandler.getDashboardItems();
	
		if (fragment.adapter!=null) {
			if (common.getDashboardType() == DashboardHandler.DASHBOARD_GRID) {
				// In grid mode an extra add item is appended after the real items, so the grid
				// shows one more cell than the stored dashboard.
				data.add(DashboardHandler.dashboardAddItem());
				DashboardGridAdapter adapter = new DashboardGridAdapter(this, data); // different item for the plus box in the grid view only
				fragment.dashboardGrid.setAdapter(adapter);
				fragment.adapter = adapter;
			} else {
				DashboardListAdapter adapter = new DashboardListAdapter(this, data);
				fragment.dashboardList.setAdapter(adapter);
				fragment.adapter = adapter;
			}
		}
	}
	

	/** Going home rebuilds the dashboard when it needs to be recreated, as selecting page 0 does. */
	@Override
	public void backToHome() {
		super.backToHome();
		if (needToRecreateDashboard) {
			recreateDashboard();
			needToRecreateDashboard = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A first back press made before leaving the screen does not count toward the exit once
		// the activity resumes.
		doubleBackToExitPressedOnce = false;
	}

	/**
	 * The key goes first to the shared menu. If it is not handled there, back on the visible
	 * dashboard needs two presses to exit, and back elsewhere closes an open sliding menu or else
	 * steps back in the stack. Only non-repeated back presses act; the other keys go on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		/** Let the shared menu handle the key first **/
		if (sharedMenu.onKeyDown(keyCode, event, this, getSupportActionBar(), mainMenu)) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && dashboardWrapper.getVisibility() == View.VISIBLE) {
			
			if (doubleBackToExitPressedOnce) {
				finish();
				
			} else {
				// No timer clears this flag here, so it stays set until the next press or
				// onResume.
				doubleBackToExitPressedOnce = true;
				common.shortMessage(getString(R.string.exit_press_back_twice_message));
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if (getSlidingMenu().isBehindShowing()) {
				getSlidingMenu().showAbove(true);
			} else {
				backInStack();
			}

			
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
		
	}
	
	
	/**
	 * Closes the side menu, shows the dashboard in place of the content frame and smooth-scrolls
	 * the pager to the given page.
	 */
	public void setCurrent(int current) {
		
		getSlidingMenu().showAbove(true);
		dashboardWrapper.setVisibility(View.VISIBLE);
		contentFrame.setVisibility(View.GONE);
		
		mPager.setCurrentItem(current,true);
		
	}

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		
		// Kept so onKeyDown can pass the menu to sharedMenu.
		mainMenu = menu;

		/** Let the shared menu build its items **/
		sharedMenu.onCreateOptionsMenu(menu, mode);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

			// Whether or not an item is handled here, the superclass still gets the selection.
			if (sharedMenu.onOptionsItemSelected(item, mode)) {
				
			} else {
				
				switch (item.getItemId()) {
					case android.R.id.home:
						// ignoring the navigation mode, use the Sliding Menu toggle instead
						slidingMenu.toggle(true);
						break;
		
					default:
		
						break;
				}
				
				
			}
			
			return super.onOptionsItemSelected(item);

	}
	
	/**
	 * Toggles the stored night setting. In list mode only the list is rebuilt. In detail or dual
	 * mode the detail is also reopened at the saved position with the saved data. Other modes are
	 * not redrawn here.
	 */
	public void setNightMode(boolean toNight) {

		common.toggleNightMode();
		
		if (mode.equals("list")) {
			recreateNewsList();
		} else if (mode.equals("detail") || mode.equals("dual")) {
			recreateNewsList();
			
			switchToNewsDetail(newsDetailListData,newsDetailPosition);
		}
	}
	
	public void recreateNewsList() {
		
		NewsListFragment list = (NewsListFragment) supportFragmentManager
				.findFragmentByTag("list");

		
	 	ArrayList<HashMap<String, String>> data = list.data;
	 	// The replacement list reuses the old list's id (the page id it set), data, scroll position
	 	// and page, is marked as already loaded, and is shown with the current title through switchToNews.
	 	NewsListFragment replacement = new NewsListFragment(getPageID(), data, list.position, list.current_page);
	 	replacement.setDataLoaded(true);

	 	switchToNews(replacement, newsListTitle, true);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match the ones onCreate reads back. The list data is saved only when a list
		// fragment with data exists.
		super.onSaveInstanceState(outState);
    	
    	// putting current state attributes in the bundle
    	outState.putSerializable("stack", stack);
    	outState.putString("newsListTitle", newsListTitle);
    	NewsListFragment list = (NewsListFragment) supportFragmentManager.findFragmentByTag("list");
    	if (list!=null && list.data !=null) {
    		ArrayList<HashMap<String, String>> data = list.data;
    		
    		outState.putSerializable("data", data);
    	}
    	outState.putInt("newsDetailPosition", newsDetailPosition);
    	
    }
	
}
