/*
 * Shows the user's saved dashboard items from `DashboardHandler`, as a grid or a list according to
 * the `dashboard_type` preference. In grid mode a sentinel item with id `ADD_ITEM` is appended.
 * Tapping it moves the host to page 1, or opens `BrowseActivity`, while any other tap opens the
 * item through `Common.goToPage`. On first use, `onActivityCreated` chains three showcase
 * overlays, each inserted from the previous one's button click. `onParentResume` reloads the items
 * when `AppConfig.dashboardChanged` is set.
 */
package com.dalvenor.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvenor.app.Browse.BrowseActivity;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.github.espiandev.showcaseview.ShowcaseView.ConfigOptions;
import com.dalvenor.app.R;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardFragment extends BaseFragment {

	/**
	 * Typed as the list adapter; the grid adapter subclasses it, so this holds whichever one
	 * `onCreateView` built.
	 */
	public DashboardListAdapter adapter;
	public ListView dashboardList;
	public GridView dashboardGrid;
	/**
	 * The no-argument constructor keeps these defaults; the two-argument constructor replaces
	 * both.
	 */
	public String displayType = "app";
	public String listenerType = "activity";

	
	/* CONSTRUCTORS */
	public DashboardFragment() {

	}

	/**
	 * public constructor
	 * 
	 * @param displayType
	 *            display type of the dashboard.
	 * @param listenerType
	 *            listener type of the dashboard.
	 */
	public DashboardFragment(String displayType, String listenerType) {
		this.displayType = displayType;
		this.listenerType = listenerType;
	}

	@Override
	public void onResume() {
		super.onResume();

		/* INVALIDATE OPTION MENU */
		getSherlockActivity().invalidateOptionsMenu();

	}

	/**
	 * Assigned in `onCreateView` and read later by the click listeners, the showcase chain and
	 * `onParentResume`.
	 */
	Common common;
	
	/* VIEW CREATOR */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		common = new Common(getActivity());
		View mainFragment;

		// Change Actionbar Title
		setPageTitle("خبرگردی");

		DashboardHandler dashboardHandler = new DashboardHandler(getActivity());
		ArrayList<HashMap<String, String>> dashboardItems = dashboardHandler.getDashboardItems();

		// A missing preference falls back to grid mode.
		int dashboardType = common.getSharedPreferences().getInt("dashboard_type", DashboardHandler.DASHBOARD_GRID);
		if (dashboardType == DashboardHandler.DASHBOARD_GRID) {
			// Only grid mode appends the `ADD_ITEM` sentinel as the last tile; list mode shows the
			// items unchanged.
			mainFragment = inflater.inflate(R.layout.dashboard_pro_fragment, container, false);

			/* SET DASHBOARD ITEMS */
			dashboardItems.add(DashboardHandler.dashboardAddItem());

			/* SET ADAPTER : GRID */
			adapter = new DashboardGridAdapter(getActivity(), dashboardItems);
			dashboardGrid = (GridView) mainFragment.findViewById(R.id.dashboard_grid);
			dashboardGrid.setAdapter(adapter);
			
			dashboardGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Reads from `adapter.data` rather than the local list, because
					// `onParentResume` replaces that list. Every item needs an `id` entry, or the
					// `equals` call throws a `NullPointerException`.
					HashMap<String, String> item = adapter.data.get(position);
					if (item.get("id").equals("ADD_ITEM")) {
						switchViewPagerCurrent(1);
					} else {
						/* GO TO PAGE : GRID */
						common.goToPage(getActivity(), item);
					}
				}
			});

		} else {
			mainFragment = inflater.inflate(R.layout.dashboard_topics_list_fragment, container, false);

			/* SET ADAPTER : LIST */
			adapter = new DashboardListAdapter(getActivity(), dashboardItems);
			dashboardList = (ListView) mainFragment.findViewById(R.id.topics_list);
			dashboardList.setAdapter(adapter);

			dashboardList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					HashMap<String, String> item = adapter.data.get(position);
					if (item.get("id").equals("ADD_ITEM")) {
						switchViewPagerCurrent(1);
					} else {
						/* GO TO PAGE : LIST */
						common.goToPage(getActivity(), item);

					}

				}
			});

		}
		
		return mainFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// One options object is shared by all three overlays; its `showcaseId` is changed before
		// each later overlay is inserted.
		final ConfigOptions co = new ConfigOptions();
		co.hideOnClickOutside = false;
		// single shot
		co.shotType = ShowcaseView.TYPE_ONE_SHOT;
		co.showcaseId = 1; // provide a unique ID used to ensure it is only shown once
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
		// Only the first overlay's key, `hasShot1`, is checked, so once it is true the whole
		// three-step chain is skipped.
		boolean hasShot = sharedPreferences.getBoolean("hasShot" +co.showcaseId, false);
		if(!hasShot) {
			
		final ShowcaseView sv;
		sv = ShowcaseView.insertShowcaseView(R.id.actionbar_dalvenor, getActivity(), "به خبرگردی خوش آمدید !",
					"در این نسخه از خبرگردی، سعی شده برنامه ای در خور شأن شما عزیزان تهیه شود، تعدادی از امکانات برنامه در ادامه به شما نشان داده خواهد شد.", co);
		sv.overrideButtonClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the click to the overlay's own handler first, then inserts the next step.
				sv.onClick(v);
				
				setPageSubTitle("پیشخوان");

				co.showcaseId = 2;						
				final ShowcaseView sv2;
				sv2 = ShowcaseView.insertShowcaseView(R.id.actionbar_dalvenor, getActivity(), "پیشخوان", "پیشخوان، صفحه اول برنامه و صفحه کاملا شخصی شماست که در این صفحه قابلیت افزودن، حذف و جابجایی آیتم های خبری و کلمات کلیدی مورد نظر شما وجود دارد.", co);
				sv2.overrideButtonClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sv2.onClick(v);
						
						// Sets the id for the third overlay before it is built from the same
						// options object.
						co.showcaseId = 3;
						{
						View addItemView;
						// Anchors the last overlay on the add tile's view, which the grid adapter
						// records in a static field when it renders the sentinel.
						if(common.getDashboardType() == DashboardHandler.DASHBOARD_GRID) {
							addItemView = DashboardGridAdapter.addItemView;
						}
						else {
							addItemView = DashboardListAdapter.addItemView;
						}
						final ShowcaseView sv3 = ShowcaseView.insertShowcaseView(addItemView, getActivity(), "افزودن به پیشخوان", "با انتخاب علامت +، به قسمت \"صفحات ویژه\" هدایت می شوید و قادر خواهید بود صفحات جدیدی به پیشخوان خود اضافه کنید. همچنین می توانید با لمس و کشیدن انگشت به سمت چپ، به صفحات خبری و موضوعات دیگر دسترسی داشته باشید.", co);
						sv3.overrideButtonClick(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sv3.onClick(v);
							}
						});
						}
					}
				});
			}
		});
		}
	
	}
	
	
	


	/** The host screen paused: nothing here runs in the background. */
	public void onParentPause() {
	}

	/** The host screen is back: rebuild the tiles when the dashboard was changed meanwhile. */
	public void onParentResume() {
		// A non-null adapter means `onCreateView` has run, so `common` is also set. The flag is
		// cleared before reloading so the rebuild happens once per change.
		if (AppConfig.dashboardChanged && adapter != null) {
			AppConfig.dashboardChanged = false;
			adapter.data = new DashboardHandler(getActivity()).getDashboardItems();
			// The reload returns only stored items, so the grid's `ADD_ITEM` sentinel must be
			// appended again to stay last.
			if (common.getDashboardType() == DashboardHandler.DASHBOARD_GRID)
				adapter.data.add(DashboardHandler.dashboardAddItem());
			adapter.notifyDataSetChanged();
		}
	}

	private void goToNewsList(String id, String title) {

	}

	/**
	 * Called with 1 when the add sentinel is tapped.
	 */
	private void switchViewPagerCurrent(int i) {
		// Only the main screen has the topic pages to switch to; another host browses them.
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.setCurrent(i);
		} else if (getActivity() != null) {
			startActivity(new Intent(getActivity(), BrowseActivity.class));
		}

	}
}
