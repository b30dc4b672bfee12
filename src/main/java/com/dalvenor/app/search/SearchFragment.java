/*
 * Lets the user type a query, fetches matching suggestions from the server and opens the news list
 * for the suggestion they tap. Each text change of at least two characters posts the shared params
 * map through Api. A successful XML reply is parsed by NewsParser into suggestionItems and shown
 * through a SearchSuggestionAdapter. The click listener reads that same list by position, so
 * tapped rows match the list's entries. onCreate must build api before the view is created.
 */
package com.dalvenor.app.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchFragment extends BaseFragment {

	ListView searchSuggestion;
	/**
	 * Reused for every request: each qualifying keystroke overwrites the same three keys instead
	 * of building a new map.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Replaced on each successful reply and stays null until the first reply arrives.
	 */
	ArrayList<HashMap<String, String>> suggestionItems;
	Common common;
	Api api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		common = new Common(getActivity());
		// Built here, before onCreateView runs, because the text watcher below posts through api.
		api = new Api(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View searchFragment = inflater.inflate(R.layout.search, null);

		setHasOptionsMenu(true);

		// Set Page Title
		setPageTitle("جستجو");

		searchSuggestion = (ListView) searchFragment
				.findViewById(R.id.search_suggestion);

		final ProgressBar loadingImage = (ProgressBar) searchFragment
				.findViewById(R.id.loading_icon);

		final EditText searchEditQuery = (EditText) searchFragment
				.findViewById(R.id.search_edit_query);
		searchEditQuery.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchQuery = searchEditQuery.getText().toString();

				// Queries shorter than two characters send nothing, and the previous suggestions
				// stay on screen. Typing "a" posts no request; "ab" posts one.
				if (searchQuery.length() >= 2) {
					params.put("page", "search");
					params.put("id", "suggestion");
					params.put("search_query", searchQuery);

					api.post(params, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							api.cancelRequests();
							loadingImage.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(String content) {
							// Only a reply that Utilities.isXML accepts is parsed. For any other
							// reply the list and the spinner are left as they were.
							if (Utilities.isXML(content)) {
								suggestionItems = NewsParser
										.searchSuggestionToArray(content);
								loadingImage.setVisibility(View.GONE);
								SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(
										getActivity(), suggestionItems);
								// A new adapter is made for each reply, so the whole previous
								// suggestion list is replaced.
								searchSuggestion.setAdapter(adapter);
							}
						}
					});
				}
			}
		});

		searchSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list last given to the adapter, so it matches the row that
				// was tapped.
				HashMap<String, String> item = suggestionItems.get(position);
				MainActivity mainActivity = (MainActivity) getActivity();

				NewsListFragment newsListFragment = new NewsListFragment(
						item.get("id"));
				newsListFragment.setFromSearch(true);
				// The host activity must be a MainActivity. The suggestion's id picks the news
				// list, and its title is passed to switchToNews.
				mainActivity.switchToNews(newsListFragment, item.get("title"));
			}
		});

		return searchFragment;
	}

}
