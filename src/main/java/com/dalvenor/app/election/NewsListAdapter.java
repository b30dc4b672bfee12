/*
 * Feeds news rows, each a string map, into a ListView with two row types, ads and news. Ads rows
 * are inflated afresh on every call and filled from description, title, site and tel. News rows
 * are recycled through a ViewHolder and filled with title, taxonomy, time, a content-type icon and
 * a read or unread background looked up in DatabaseHandler. Each instance keeps the data list it
 * was given.
 */
package com.dalvenor.app.election;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {
	private static final int TYPE_NEWS = 0;
	private static final int TYPE_ADS = 1;
	
	private Activity activity;
	/**
	 * The list given to the constructor; remove works on it, so its owner sees the change.
	 */
	public ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	/**
	 * Rows at positions up to 6 never animate; later a row slides in only when its position is
	 * beyond the largest animated so far, so 7 then 8 animate but 7 again does not.
	 */
	private Integer lastShownPosition = 6;

	private DatabaseHandler db = null;
	private Common common;

	public NewsListAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		db = new DatabaseHandler(activity);
		common = new Common(activity);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The modulo leaves any position below the list size unchanged, so with 5 items position 3
		// reads index 3; a missing type counts as news.
		String type = data.get(position % data.size()).get("type");

		if (type != null && type.equals("ads")) {
			return TYPE_ADS;
		}

		return TYPE_NEWS;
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
		View rowView;

		// Ads rows ignore convertView and always inflate a new view, so they never reuse a news
		// row's holder.
		if (getItemViewType(position) == TYPE_ADS) {
			rowView = inflater.inflate(R.layout.news_list_item_ads, null);

			TextView newsDescription = (TextView) rowView.findViewById(R.id.ads_description);
			newsDescription.setText(item.get("description"));
			
			TextView newsTitle = (TextView) rowView.findViewById(R.id.news_title);
			newsTitle.setText(item.get("title"));

			// site and tel must be present, since equals is called on them directly; their views
			// are made visible only when the value is non-empty.
			if (!item.get("site").equals("")) {
				TextView newsSite = (TextView) rowView.findViewById(R.id.ads_site);

				newsSite.setText(item.get("site"));
				newsSite.setVisibility(View.VISIBLE);
			}

			if (!item.get("tel").equals("")) {
				TextView adsTel = (TextView) rowView.findViewById(R.id.ads_tel);

				adsTel.setText(item.get("tel"));
				adsTel.setVisibility(View.VISIBLE);
			}

			if (common.isInNightMode()) {
				rowView.setBackgroundResource(R.color.news_list_ads_normal_color_night);
			} else {
				rowView.setBackgroundResource(R.color.news_list_ads_normal_color);
			}
		} else {
			// First let's verify the convertView is not null
			if (convertView == null) {
				// This a new view we inflate the new layout
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.news_list_item, null);
				
				// Now we can fill the layout with the right values
				holder.title = (TextView) convertView.findViewById(R.id.news_title);
				holder.news_taxonomy_name = (TextView) convertView.findViewById(R.id.news_taxonomy_name);
				holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
				holder.news_content_type = (ImageView) convertView.findViewById(R.id.news_content_type);
				holder.taxonomy_icon = (ImageView) convertView.findViewById(R.id.taxonomy_icon);
				holder.time_icon = (ImageView) convertView.findViewById(R.id.time_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(item.get("title"));
			holder.news_taxonomy_name.setText(item.get("taxonomyName"));
			holder.news_time.setText(item.get("time"));
			
			if (common.isInNightMode()) {
				// Both icons are dimmed to alpha 50 in night mode.
				holder.taxonomy_icon.setAlpha(50);
				holder.time_icon.setAlpha(50);
			}

			String newsType = item.get("newsType");
			// A missing or empty newsType counts as text, which reaches the last branch and hides
			// the content-type icon.
			if (newsType == null || newsType.equals(""))
				newsType = "text";

			if (newsType.equals("image")) {
				holder.news_content_type.setImageResource(R.drawable.icon_photo);
				holder.news_content_type.setVisibility(View.VISIBLE);
			} else if (newsType.equals("video")) {
				holder.news_content_type.setImageResource(R.drawable.icon_video);
				holder.news_content_type.setVisibility(View.VISIBLE);
			} else if (newsType.equals("audio")) {
				holder.news_content_type.setImageResource(R.drawable.icon_audio);
				holder.news_content_type.setVisibility(View.VISIBLE);
			} else if (holder.news_content_type != null) {
				holder.news_content_type.setVisibility(View.GONE);
			}

			// id must be numeric text because Integer.valueOf parses it; the read flag and night
			// mode together choose one of four backgrounds.
			if (db.isReaded(Integer.valueOf(item.get("id")))) {
				if (common.isInNightMode()) {
					convertView.setBackgroundResource(R.drawable.news_list_selector_read_night);
				} else {
					convertView.setBackgroundResource(R.drawable.news_list_selector_read);
				}
			} else {
				if (common.isInNightMode()) {
					convertView.setBackgroundResource(R.drawable.news_list_selector_normal_night);
				} else {
					convertView.setBackgroundResource(R.drawable.news_list_selector_normal);
				}
			}

			// Tablets never animate.
			if (!common.isInTablet() && position > lastShownPosition) {
				Animation animation = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.slide_right_to_left);
				convertView.startAnimation(animation);
				lastShownPosition = position;
			}
			
			rowView = convertView;
		}

		return rowView;
	}
	
	/**
	 * Removes the row from this adapter's list, which is the list its owner gave.
	 */
	public void remove(int position) {
		data.remove(position);
	}

	public static class ViewHolder {
		public TextView title;
		public TextView news_taxonomy_name;
		public TextView news_time;
		public ImageView news_content_type;
		public ImageView taxonomy_icon;
		public ImageView time_icon;
	}
}
