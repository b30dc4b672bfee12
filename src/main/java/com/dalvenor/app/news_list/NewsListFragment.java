/*
 * Shows one server-side news list in a pull-to-refresh ListView. onCreateView fills it from saved
 * state, from a five-minute file cache, or through getDataFromServer, and each path calls
 * prepareListView to wire the list's listeners. Scrolling near the end calls loadMore to append
 * the next page, and pulling down prepends newer items. Swiping a row, when allowed, flags it as
 * read-later and prefetches its detail. The params map is shared by every list request and by
 * cacheFileName, so keys added by refresh or loadMore remain for later requests and cache names.
 */
package com.dalvenor.app.news_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.user.SessionManager;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.FileCache;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsListFragment extends SherlockFragment {

	public PullToRefreshListView prlv;
	public ListView lv;
	public NewsListAdapter adapter;

	private View view;
	private ImageView loadMoreImage;
	private Menu menu;
	public SwipeDismissList swipeList;

	private Api api;

	/**
	 * Page number sent by loadMore. It starts at 1, is raised before each request, and is lowered
	 * again when the network request fails.
	 */
	public int current_page = 1;
	/**
	 * Adapter position of the first visible row, recorded while scrolling, saved in
	 * onSaveInstanceState and restored with setSelection.
	 */
	public int position;

	public ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	/**
	 * Keys put here stay for every later request and cache name, because each call adds keys and
	 * none removes them.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	private Common common;
	public SessionManager sessionManager;
	public FlagHandler flagHandler;
	FileCache fileCache;

	/**
	 * Together with mIsScrollingUp, tracks the scroll direction between scroll-state changes, for
	 * hiding and showing the action bar.
	 */
	private int mLastFirstVisibleItem;
	private boolean mIsScrollingUp;
	/**
	 * Last visible index at the most recent load-more trigger. The starting value of -1 lets the
	 * first trigger fire.
	 */
	private int mSavedLastVisibleIndex = -1;
	/**
	 * True once the first visible row is past index 5. Only then does the scroll direction hide or
	 * show the action bar.
	 */
	boolean headerScroll = false;

	/**
	 * These flags are read in onCreateView and prepareListView, so the setters only take effect if
	 * called before the view is created.
	 */
	private boolean hasLoadMore = true;
	private boolean loadFromData = false;
	private boolean swipeDismiss = true;
	private boolean fromSearch = false;

	private String listId;

	private View.OnClickListener tryAgainListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			common.hidePageLoading(NewsListFragment.this.view);
			getDataFromServer();
		}
	};

	/**
	 * setRetainInstance keeps this instance across configuration changes, so its fields survive
	 * activity recreation.
	 */
	public NewsListFragment(String listId) {
		this.listId = listId;
		setRetainInstance(true);
	}

	/**
	 * Taking existing data does not set loadFromData. Unless setDataLoaded(true) is also called,
	 * onCreateView still fetches or reads from the cache and replaces this data.
	 */
	public NewsListFragment(String listId, ArrayList<HashMap<String, String>> data, int position, int current_page) {
		this.listId = listId;
		this.data = data;
		this.position = position;
		this.current_page = current_page;
		setRetainInstance(true);
	}

	public NewsListFragment() {
		this("latest");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onDestroy cancels this object's pending requests.
		api = new Api(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		api.cancelRequests();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		common = new Common(getActivity());
		flagHandler = new FlagHandler(getActivity());
		sessionManager = new SessionManager(getActivity());
		fileCache = new FileCache(getActivity());
	}

	MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.news_list, container, false);
		TextView sub_refresh_text = (TextView) view.findViewById(R.id.pull_to_refresh_sub_text);
		TextView refresh_text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		refresh_text.setTypeface(Utilities.getFont(getActivity(), "yekan"));
		sub_refresh_text.setTypeface(Utilities.getFont(getActivity(), "yekan"));

		// A saved state means the items are shown from the bundle, with no network request or
		// cache read.
		if (savedInstanceState != null) {
			listId = savedInstanceState.getString("listId");
			position = savedInstanceState.getInt("position");
			data = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("data");
			loadFromData = true;
		}

		params.put("page", "list");
		params.put("id", listId);

		// The host must be MainActivity, because the cast throws otherwise. updateTotalCount and
		// the item clicks rely on the same cast.
		activity = (MainActivity) getActivity();
		activity.setPageID(listId);

		if (!loadFromData) {
			// 5 * 60 * 1000 ms is five minutes. A younger cache file for the same parameters is
			// shown instead of asking the server.
			if (fileCache.isCached(cacheFileName(params), 5 * 60 * 1000)) {
				String content = fileCache.getCache(cacheFileName(params));
				prepareListView();
				prepareListData(content);
				onLoaded();
			} else {
				getDataFromServer();
			}
		} else {
			common.hidePageLoading(view);
			prepareListView();
			adapter = new NewsListAdapter(getActivity(), data);
			lv.setAdapter(adapter);
			onLoaded();
		}

		updateTotalCount();

		// Skipped at 0, so a list at the top stays unscrolled.
		if (position > 0) {
			lv.setSelection(position);
		}

		return view;
	}

	public void getDataFromServer() {
		api.post(params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				api.cancelRequests();
				common.showPageLoading(view, tryAgainListener);
			}

			@Override
			public void onSuccess(String content) {
				common.hidePageLoading(view);
				// Only a response recognised as XML is cached and shown. Anything else shows the
				// error page with a retry button that calls this method again.
				if (Utilities.isXML(content)) {
					fileCache.cache(cacheFileName(params), content);
					prepareListView();
					prepareListData(content);
					onLoaded();
					// For list id 18990, opening the list also clears the message badge. The badge
					// text is read as a number and subtracted from the total badge, the stored
					// new-message count is set to 0, and the view time is recorded.
					if (listId.equals("18990")) {
						CharSequence messagesCount = common.messagesBadgeView.getText();
						if (!messagesCount.equals("")) {
							common.messagesBadgeView.setText("0");
							common.messagesBadgeView.hide();
							common.badgeDecrement(Integer.valueOf((String) messagesCount));
							common.getSharedPreferences().edit().putInt("newMessagesCount", 0).commit();
						}
						common.getSharedPreferences().edit().putLong("lastViewMessagesTime", Utilities.time()).commit();
					}
				} else {
					common.showPageErrorWithTry(view, tryAgainListener);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				common.showPageErrorWithTry(view, tryAgainListener);
			}
		});
	}

	private void prepareListData(String content) {
		// data is replaced by the parse result in any case. The adapter is only rebuilt when that
		// result has items, so an empty page leaves the previous adapter in place.
		data = NewsParser.newsListXmlToArray(content);
		if (data != null && data.size() != 0) {
			adapter = new NewsListAdapter(getActivity(), data);
			lv.setAdapter(adapter);
		}
	}

	private void prepareListView() {
		prlv = (PullToRefreshListView) view.findViewById(R.id.news_list);
		prlv.setVisibility(View.VISIBLE);
		lv = prlv.getRefreshableView();
		lv.setVisibility(View.VISIBLE);
		// On tablets a single row stays checked, so the selected item remains highlighted.
		if (common.isInTablet()) {
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This footer holds the load_more image that showLoadMore spins.
		View footerView = layoutInflater.inflate(R.layout.news_load_more, null, false);
		lv.addFooterView(footerView);
		if (swipeDismiss) {
			swipeList = new SwipeDismissList(lv, new SwipeDismissList.OnDismissCallback() {
				public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
					HashMap<String, String> item = null;
					try {
						// ListView positions are one past the data index, so position 1 maps to
						// item 0. An out-of-range row makes the lookup throw, and the exception
						// leaves item null.
						item = adapter.data.get(position - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (item != null) {
						// The read-later badge is only raised for items that were not already
						// flagged, so repeated swipes of the same story do not count twice.
						if (!flagHandler.isFlaged(item.get("id"), FlagHandler.READITLATER_FLAG)) {
							flagHandler.add(item, FlagHandler.READITLATER_FLAG);
							flagHandler.badgeIncreament(1);
						}
						// The row is removed from the list, and its detail page is fetched in the
						// background by retrieveAndSave.
						adapter.data.remove(position - 1);
						retrieveAndSave(item.get("id"));
					}
					adapter.notifyDataSetChanged();
					final HashMap<String, String> finalItem = item;
					return new SwipeDismissList.Undoable() {
						// Undo drops the flag and its badge count and puts the item back at the
						// index it was removed from.
						public void undo() {
							if (flagHandler.isFlaged(finalItem.get("id"), FlagHandler.READITLATER_FLAG)) {
								flagHandler.remove(finalItem.get("id"), FlagHandler.READITLATER_FLAG);
								flagHandler.badgeDecrement(1);
							}
							adapter.data.add(position - 1, finalItem);
							adapter.notifyDataSetChanged();
						}

						@Override
						public String getTitle() {
							return "به '" + "بعدا خواندنی ها" + "' اضافه شد!";
						}

						@Override
						public void discard() {
							Log.w("DISCARD", "item " + finalItem + " now finally discarded");
						}
					};
				}

				@Override
				public boolean canDismiss(AbsListView listView, int position) {
					HashMap<String, String> item = null;
					try {
						item = adapter.data.get(position - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (item != null) {
						if (item.get("type") != null && item.get("type").equals("ads")) {
							return false;
						}
					} else {
						return false;
					}
					if (!sessionManager.isLoggedIn()) {
						return false;
					}
					return true;
				}
			}, SwipeDismissList.UndoMode.SINGLE_UNDO);
			ShowcaseView.ConfigOptions config = new ShowcaseView.ConfigOptions();
			config.hideOnClickOutside = false;
			config.shotType = ShowcaseView.TYPE_ONE_SHOT;
			config.showcaseId = 7;
			SharedPreferences prefs = getActivity().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
			// The tutorial appears only while "hasShot7" is false in the "showcase_internal"
			// preferences.
			boolean hasShot = prefs.getBoolean("hasShot" + config.showcaseId, false);
			if (!hasShot) {
				final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(Utilities.getWidth(getActivity()) - 50, 155, getActivity(), "مطالعه در آینده", "آیا می خواهید سریع به عناوین اخبار نگاهی بیاندازید و خواندن متن کامل را بعدا انجام دهید؟ در لیست اخبار می توانید به راحتی با کشیدن خبر به سمت چپ آنرا به لیست \"بعدا خواندنی ها\" بیافزایید.",
						config);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// One second after insertion, a drag gesture from (0,0) to (-400,0) is
						// animated. Restarting it on each end keeps the gesture looping.
						final AnimatorSet animatorSet = showcaseView.animateGesture(0, 0, -400, 0);
						animatorSet.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								animatorSet.start();
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						animatorSet.start();
					}
				}, 1000);
			}
		}
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// At or above row 5 the action bar is forced visible, so the top of the list never
				// sits under a hidden bar.
				if (firstVisibleItem > 5) {
					headerScroll = true;
				} else {
					if (!getSherlockActivity().getSupportActionBar().isShowing()) {
						getSherlockActivity().getSupportActionBar().show();
					}
					headerScroll = false;
				}
				// When the list returns to row 0, position keeps its last nonzero value.
				if (firstVisibleItem != 0) {
					position = firstVisibleItem;
				}
				if (hasLoadMore) {
					final int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
					// For example, first 10 and count 8 give a last index of 18 with a total of
					// 20. Since 18+3 >= 20 and 15 > -1, loadMore runs and 18 is saved. The next
					// load needs a last index of at least 22.
					if (visibleItemCount > 0 && lastVisibleItemIndex + 3 >= totalItemCount) {
						if (lastVisibleItemIndex - 3 > mSavedLastVisibleIndex) {
							mSavedLastVisibleIndex = lastVisibleItemIndex;
							loadMore();
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getId() == lv.getId()) {
					final int currentFirstVisibleItem = lv.getFirstVisiblePosition();

					// The direction comes from comparing the first visible row with the one seen
					// at the previous state change. An equal value keeps the old direction.
					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						mIsScrollingUp = false;
					} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
						mIsScrollingUp = true;
					}
					mLastFirstVisibleItem = currentFirstVisibleItem;
					if (headerScroll) {
						if (mIsScrollingUp) {
							getSherlockActivity().getSupportActionBar().show();
						} else {
							getSherlockActivity().getSupportActionBar().hide();
						}
					}
				}
				if (swipeDismiss) {
					if (tutorInit) {
						tutorInit = false;
					}
					// Swiping is turned off during a touch scroll and back on when idle, so
					// vertical drags are not taken as dismiss gestures.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						swipeList.setEnabled(false);
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						swipeList.setEnabled(true);
					}
				}
			}
		});

		prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current time as formatted by
				// Utilities.jalaliDate and Utilities.reshape.
				String updateTime = Utilities.jalaliDate(System.currentTimeMillis());
				prlv.setLastUpdatedLabel(Utilities.reshape(updateTime));
				if (data.isEmpty()) {
					// nothing to be newer than: the list loads as it first did
					prlv.onRefreshComplete();
					getDataFromServer();
					return;
				}
				// The newest item's timestamp is sent as first_time with type loadNew. The
				// returned items are inserted before all existing ones.
				HashMap<String, String> firstItem = data.get(0);
				params.put("first_time", firstItem.get("timestamp"));
				params.put("type", "loadNew");
				api.post(params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (Utilities.isXML(content)) {
							ArrayList<HashMap<String, String>> dataToAdd = NewsParser.newsListXmlToArray(content);
							data.addAll(0, dataToAdd);
							adapter.data = data;
							adapter.notifyDataSetChanged();
							updateTotalCount();
						}
						// The refresh spinner stops on every success, even if the response is not
						// XML and nothing was added.
						prlv.onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						prlv.onRefreshComplete();
					}
				});
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> item = null;
				try {
					// The same one-off index mapping as in the swipe callback applies here.
					item = adapter.data.get(position - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (item != null) {
					// Items with a non-empty link are marked read in the database and opened by an
					// external ACTION_VIEW intent. Other items open MainActivity's detail view
					// with the whole list and the item's index.
					if (item.get("link") != null && !item.get("link").equals("")) {
						DatabaseHandler db = new DatabaseHandler(getActivity());
						db.read(item.get("id"));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(item.get("link")));
						startActivity(intent);
					} else {
						MainActivity activity = (MainActivity) getActivity();
						activity.switchToNewsDetail(adapter.data, position - 1);
					}
				}
			}
		});
		if (fromSearch) {
			ShowcaseView.ConfigOptions config = new ShowcaseView.ConfigOptions();
			config.hideOnClickOutside = false;
			config.shotType = ShowcaseView.TYPE_ONE_SHOT;
			config.showcaseId = 15;
			SharedPreferences prefs = getActivity().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
			// The search tutorial (id 15) appears only after the swipe tutorial's "hasShot7" flag
			// has been recorded.
			boolean hasShot = prefs.getBoolean("hasShot" + 7, false);
			if (hasShot) {
				ShowcaseView.insertShowcaseView(Utilities.getWidth(getActivity()) - 50, 50, getActivity(), "افزودن جستجو به پیشخوان", "شما به راحتی می توانید کلمه جستجو شده را به پیشخوان اضافه کنید تا همیشه در دسترس باشد، "
						+ "برای این کار گزینه نمایش در پیشخوان را انتخاب کنید.", config);
			}
		}
	}

	// Retrieve & save
	private void retrieveAndSave(final String id) {
		// The detail page is saved under md5("detail-" + id) + ".cache". A failed request, or a
		// response that is not XML, saves nothing.
		if (id != null) {
			Map<String, String> readitlaterParams = new HashMap<String, String>();
			readitlaterParams.put("page", "detail");
			readitlaterParams.put("id", id);
			api.post(readitlaterParams, new AsyncHttpResponseHandler() {
				public void onSuccess(String content) {
					if (Utilities.isXML(content)) {
						try {
							fileCache.save(Utilities.md5("detail-" + id) + ".cache", content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * This assumes data is not empty, because the last item's timestamp becomes last_time. For
	 * example, page 1 becomes 2 and is sent with type loadMore. The page is lowered back to 1 only
	 * when the network call fails, not when the page is served from the cache.
	 */
	public void loadMore() {
		current_page = current_page + 1;
		HashMap<String, String> lastItem = data.get(data.size() - 1);
		params.put("type", "loadMore");
		params.put("last_time", lastItem.get("timestamp"));
		params.put("current_page", String.valueOf(current_page));
		if (fileCache.isCached(cacheFileName(params), 5 * 60 * 1000)) {
			String content = fileCache.getCache(cacheFileName(params));
			loadMorePrepareData(content);
		} else {
			api.post(params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadMore();
				}

				@Override
				public void onSuccess(String content) {
					hideLoadMore();
					if (Utilities.isXML(content)) {
						fileCache.cache(cacheFileName(params), content);
						loadMorePrepareData(content);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					hideLoadMore();
					current_page--;
				}
			});
		}
	}

	private void loadMorePrepareData(String content) {
		ArrayList<HashMap<String, String>> dataToAdd = NewsParser.newsListXmlToArray(content);
		// New items are appended to the adapter's list. If MainActivity already has a detail
		// adapter, it gets the same items, so its pages extend along with the list.
		adapter.data.addAll(dataToAdd);
		adapter.notifyDataSetChanged();
		MainActivity activity = (MainActivity) getActivity();
		if (activity.newsDetailAdapter != null) {
			activity.newsDetailAdapter.addFragments(dataToAdd);
			activity.newsDetailListData = adapter.data;
		}
		updateTotalCount();
	}

	/**
	 * An empty hook called after each initial fill of the list, for a subclass to react to the
	 * loaded data.
	 */
	public void onLoaded() {
	};

	private void showLoadMore() {
		// The image is looked up inside the list, so it finds the footer added by prepareListView.
		loadMoreImage = (ImageView) lv.findViewById(R.id.load_more);
		loadMoreImage.setVisibility(View.VISIBLE);
		Animation rotation = AnimationUtils.loadAnimation(loadMoreImage.getContext(), R.anim.rotate);
		loadMoreImage.startAnimation(rotation);
	}

	private void hideLoadMore() {
		loadMoreImage.setVisibility(View.GONE);
	}

	private void updateTotalCount() {
		MainActivity activity = (MainActivity) getActivity();
		// MainActivity is given the current item count as a string, after every load, refresh and
		// page append.
		activity.updateTotalCount(String.valueOf(data.size()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setLoadMore(boolean loadMore) {
		this.hasLoadMore = loadMore;
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	public void setDataLoaded(boolean loaded) {
		this.loadFromData = loaded;
	}

	public void setSwipeDismiss(boolean swipeDismiss) {
		this.swipeDismiss = swipeDismiss;
	}

	public void showPageMessage(String message) {
		// Requires prepareListView to have run, since prlv is only assigned there.
		prlv.setVisibility(View.GONE);
		common.showPageMessage(view, message);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreateView restores exactly these three keys. current_page is not among them.
		outState.putString("listId", listId);
		outState.putInt("position", position);
		outState.putSerializable("data", data);
	}

	public static String cacheFileName(Map<String, String> params) {
		// Absent keys appear as "null". For example, a first load of "latest" gives
		// "list-latest-null-null-null-null" before hashing, while later loadMore calls add the
		// type, page and last_time.
		String key = "list-" + params.get("id") + "-" + params.get("type") + "-" + params.get("current_page") + "-" + params.get("first_time") + "-" + params.get("last_time");
		return Utilities.md5(key) + ".cache";
	}

	/**
	 * Cleared on the first scroll-state change while swiping is enabled, and not set again
	 * anywhere else.
	 */
	private boolean tutorInit = true;
}
