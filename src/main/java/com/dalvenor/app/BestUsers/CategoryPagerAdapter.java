/*
 * Pager adapter for the best users screen. Each category in the given list becomes a page titled
 * by its title, built as a ranking fragment from the category id. The fragment fetches its ranking
 * from the server when its view is created and fills a plain list with one "name - points" row per
 * user.
 */
package com.dalvenor.app.BestUsers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.network.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** One ranking page per category ({id, slug, title}); baseId keeps the pages' ids apart from other pagers'. */
class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Added to each position to form item ids; baseId 100 with three categories gives ids 100, 101
     * and 102.
     */
    private final int baseId;
    private final ArrayList<HashMap<String, String>> categories;

    CategoryPagerAdapter(FragmentManager fm, int baseId, ArrayList<HashMap<String, String>> categories) {
        super(fm);
        this.baseId = baseId;
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        // The category id travels in the arguments bundle, which the fragment reads back in
        // onCreateView.
        RankingFragment page = new RankingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", categories.get(position).get("id"));
        page.setArguments(arguments);
        return page;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments with this id, so a fragment already held under
        // an id is reused instead of calling getItem again.
        return baseId + position;
    }

    @Override
    public int getCount() {
        // The size of the list passed in, read on each call, so the page count follows that list.
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).get("title");
    }

    /** The users of a category, best first: best_users/&lt;id&gt;, {"result": [{"name", "points"}]}. */
    public static class RankingFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is returned at once and filled later when the reply arrives. It is final so
            // the callback can reach it.
            final ListView list = new ListView(getActivity());
            MainApplication.getApiClient().get("best_users/" + getArguments().getString("id"), new Callback() {
                @Override
                public void receive(JSONObject result) {
                    JSONArray users = result == null ? null : result.optJSONArray("result");
                    // getActivity() is null once the fragment is detached, so a late reply is
                    // dropped instead of building an adapter without a context. A null result or a
                    // missing array also leaves the list empty.
                    if (users == null || getActivity() == null)
                        return;
                    ArrayList<String> rows = new ArrayList<String>();
                    for (int i = 0; i < users.length(); i++)
                        rows.add(users.optJSONObject(i).optString("name") + " - " + users.optJSONObject(i).optString("points"));
                    list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
                }
            });
            return list;
        }
    }
}
