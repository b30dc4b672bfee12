/*
 * Renders dashboard items as image tiles, reusing the parent adapter's `data` list and `inflater`.
 * For a real item, `getView` loads an image from the legacy base URL plus `get/image/` and the
 * item id through `ImageLoader`, passing the `images` preferences. For the `ADD_ITEM` sentinel it
 * shows the add drawable, hides the title and records the tile in the static `addItemView`, which
 * the fragment's showcase uses as an anchor.
 */
package com.dalvenor.app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardGridAdapter extends DashboardListAdapter {

	public ImageLoader imageLoader;
	SharedPreferences sharedPreferences;
	/**
	 * Static, so all instances share it; it holds the view most recently bound to the sentinel, or
	 * null until one is bound.
	 */
	public static View addItemView;

	public DashboardGridAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		super(context, items);
		imageLoader = new ImageLoader(context);
		new Common(context);
		sharedPreferences = context.getSharedPreferences("images", Context.MODE_PRIVATE);
	}

	/**
	 * Get Value & Set it To it's ui
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		HashMap<String, String> item = data.get(position);

		// Follows the view-holder pattern: child views are looked up once per new view and reused
		// through the tag on recycled ones.
		if (convertView == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.dashboard_pro_list_item, null);

			holder.mainImage = (ImageView) vi.findViewById(R.id.main_image);
			holder.title = (TextView) vi.findViewById(R.id.main_title);
			holder.count = (TextView) vi.findViewById(R.id.main_count);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// The title text is set even for the sentinel, whose title is then hidden below.
		holder.title.setText(item.get("title"));
		String id = item.get("id");

		if (!id.equals("ADD_ITEM")) {
			// For id `42` the URL is the legacy base URL followed by `get/image/42`.
			String imageUrl = AppConfig.getLegacyBaseUrl() + "get/image/" + id;
			imageLoader.DisplayImage(imageUrl, holder.mainImage, sharedPreferences, 100);
			// Restores visibility, because a recycled view may have last shown the sentinel with
			// its title hidden.
			holder.title.setVisibility(View.VISIBLE);
		} else {
			// Show + for add item
			holder.mainImage.setImageResource(R.drawable.add_item);
			holder.title.setVisibility(View.GONE);
			addItemView = vi;
		}

		return vi;
	}
}
