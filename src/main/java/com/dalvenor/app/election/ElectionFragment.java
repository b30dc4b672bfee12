/*
 * Shows the election page: a banner, a message and a candidate list, all built from one XML reply
 * to get/election/list. onCreateView renders the XML from the file cache when it is still fresh
 * and otherwise asks the server; a reply that is valid XML is cached and rendered through the same
 * prepareView. prepareView fills the shared info field and builds the adapter, whose rows read
 * info, imageLoader, sharedPreferences and dashboardHandler from the fragment. Tapping a row opens
 * that candidate's news list, and each row's button adds or removes the candidate on the
 * dashboard.
 */
package com.dalvenor.app.election;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.FileCache;
import com.dalvenor.app.utilities.ImageLoader;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

public class ElectionFragment extends BaseFragment {
	private FileCache fileCache = null;
	private Api api;
	View view;
	/**
	 * Parsed info block with the keys state, image and message; prepareView sets it and every
	 * adapter row reads state, so rows can only be bound after prepareView has run.
	 */
	HashMap<String, String> info;
	ImageLoader imageLoader;
	SharedPreferences sharedPreferences;
	DashboardHandler dashboardHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.common = new Common(getActivity());
		this.fileCache = new FileCache(getActivity());
		this.api = new Api(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.election_page, container, false);

		sharedPreferences = getActivity().getSharedPreferences("images", Context.MODE_PRIVATE);
		dashboardHandler = new DashboardHandler(getActivity());

		// 3 * 60 * 1000 is 180000; counted in milliseconds that is three minutes, the age past
		// which the cached page is fetched again.
		long maxCacheTime = 3 * 60 * 1000;

		// Both branches end in prepareView, either now from the cache or later in the network
		// callback; the view is returned at once and is filled when the data arrives.
		if (fileCache.isCached(cacheFileName(), maxCacheTime)) {
			String content = fileCache.getCache(cacheFileName());
			prepareView(content);
		} else {
			getDataFromServer();
		}

		return view;
	}

	public void getDataFromServer() {
		HashMap<String, String> postVars = new HashMap<String, String>();

		api.post(api.getAbsoluteUrl("get/election/list"), postVars, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Requests already held by api are cancelled before the loading indicator appears.
				api.cancelRequests();
				common.showPageLoading(view);
			}

			@Override
			public void onSuccess(String content) {
				common.hidePageLoading(view);

				// Only a reply that passes Utilities.isXML is cached and rendered (rendered only while
				// the page is still attached); any other reply hides the indicator and leaves both the
				// page and the old cache as they were.
				if ( Utilities.isXML(content) ) {
					fileCache.cache(cacheFileName(), content);
					if (isAdded())
						prepareView(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// a failed request shows the error, whose button asks again
				common.showPageErrorWithTry(view, new View.OnClickListener() {
					@Override
					public void onClick(View button) {
						getDataFromServer();
					}
				});
			}
		});
	}

	public void prepareView(String xml) {
		final ArrayList<HashMap<String, String>> data = ElectionParser.electionXmlToArray(xml);

		this.info = ElectionParser.electionInfoXmlToArray(xml);

		ListView lv = (ListView) view.findViewById(R.id.candidate_list);
		ImageView banner = (ImageView) view.findViewById(R.id.banner);
		TextView message = (TextView) view.findViewById(R.id.message);

		// Created before the adapter because getView uses this field for every candidate image.
		imageLoader = new ImageLoader(getActivity());

		String image = info.get("image");
		if (image.equals("")) {
			banner.setVisibility(View.GONE);
		} else {
			imageLoader.DisplayImage(image, banner, sharedPreferences);
		}
		message.setText(info.get("message"));

		CandidateListAdapter adapter = new CandidateListAdapter(getActivity(), data);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				HashMap<String, String> item = data.get(position);
				// The host must be MainActivity, or the cast throws; the new screen's title is the
				// first and last name joined by a space.
				MainActivity mainActivity = (MainActivity) getActivity();

				mainActivity.switchToNews(new NewsListFragment(item.get("id")), item.get("firstName") + " " + item.get("lastName"));
			}
		});
	}

	// //////////////////////////////////////////////////////////////////
	// Candidate list adapter
	// //////////////////////////////////////////////////////////////////
	public class CandidateListAdapter extends BaseAdapter {
		private Activity activity;
		public ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		/**
		 * Rows at positions up to 6 never animate; after that only a position beyond the largest
		 * one animated so far does. Showing position 9 animates and raises this to 9, so scrolling
		 * back to 8 shows no animation.
		 */
		private Integer lastShownPosition = 6;

		public CandidateListAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
			this.activity = activity;
			this.data = data;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> item = data.get(position);
			ViewHolder holder;

			// First let's verify the convertView is not null
			if (convertView == null) {
				// This a new view we inflate the new layout
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.candidate_list_item, null);

				// Now we can fill the layout with the right values
				holder.title = (TextView) convertView.findViewById(R.id.candidate_title);
				holder.image = (ImageView) convertView.findViewById(R.id.candidate_image);
				holder.description = (TextView) convertView.findViewById(R.id.candidate_description);
				holder.button = (ImageView) convertView.findViewById(R.id.candidate_button);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(item.get("firstName") + " " + item.get("lastName"));
			holder.description.setText(item.get("description"));

			// The background changes only when state is "after": the winner row is white and every
			// other row light grey. In any other state no color is set here.
			if (info.get("state").equals("after") && item.get("winner").equals("true")) {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			} else if (info.get("state").equals("after")) {
				convertView.setBackgroundColor(Color.parseColor("#efefef"));
			}

			final ViewHolder finalHolder = holder;
			// A new listener is attached on every bind so that it captures this row's item, since
			// a recycled view would otherwise keep the previous item's listener.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Style croutonStyleALERT = new Style.Builder().setDuration(700).setBackgroundColorValue(Color.parseColor("#ff4444")).build();
					Style croutonStyleCONFIRM = new Style.Builder().setDuration(700).setBackgroundColorValue(Color.parseColor("#99cc00")).build();

					// An item already on the dashboard is removed and gets the add icon; otherwise
					// the whole item map is stored and gets the added icon. Either way
					// MainActivity is flagged to rebuild its dashboard.
					if (dashboardHandler.isDashboardItem(item.get("id"))) {
						finalHolder.button.setImageResource(R.drawable.topic_add);
						dashboardHandler.removeFromDashboard(item.get("id"));
						
						Crouton.makeText(getActivity(), "\"" + item.get("title") + "\" از پیشخوان حذف شد.", croutonStyleALERT).show();
					} else {
						Crouton.makeText(getActivity(), "\"" + item.get("title") + "\" به پیشخوان افزوده شد.", croutonStyleCONFIRM).show();
						
						finalHolder.button.setImageResource(R.drawable.topic_added);
						dashboardHandler.addToDashboard(item);
					}

					((MainActivity) getActivity()).needToRecreateDashboard = true;
					
				}
			});

			// The icon is set from the dashboard on every bind, because a recycled row still shows
			// the previous candidate's icon.
			if (dashboardHandler.isDashboardItem(item.get("id"))) {
				holder.button.setImageResource(R.drawable.topic_added);
			} else {
				holder.button.setImageResource(R.drawable.topic_add);
			}

			imageLoader.DisplayImage(item.get("image"), holder.image, sharedPreferences);

			if (!common.isInTablet() && position > lastShownPosition) {
				Animation animation = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.slide_right_to_left);
				convertView.startAnimation(animation);
				lastShownPosition = position;
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView title;
			public TextView description;
			public ImageView image;
			public ImageView button;
		}
	}
	
	/**
	 * The name is derived from a fixed string through Utilities.md5, so every call returns the
	 * same value and the cache write in getDataFromServer and the read in onCreateView use the
	 * same file.
	 */
	public static String cacheFileName() {
		return Utilities.md5("list-" + "election-page"  + ".cache");
	}
}
