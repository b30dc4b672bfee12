/*
 * Adapts a list of string maps to dashboard rows, inflating a fresh row for each position and
 * showing its title. The row whose id is ADD_ITEM also gets the add icon and is kept in the static
 * addItemView.
 */
package com.dalvenor.app.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The dashboard as a list: a row per item, the "+" row last. */
public class DashboardListAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is kept, not a copy, so changes to it show in the list after
	 * notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, String>> data;
	protected LayoutInflater inflater;
	/**
	 * Static, so it holds the last ADD_ITEM row inflated by any instance of this adapter.
	 */
	public static View addItemView;

	public static class ViewHolder {
		public ImageView mainImage;
		public TextView title;
		public TextView count;
	}

	public DashboardListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		data = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a new row.
		View vi = inflater.inflate(R.layout.dashboard_topics_list_item, null);
		HashMap<String, String> item = data.get(position);
		((TextView) vi.findViewById(R.id.topic_title)).setText(item.get("title"));
		// Every item must have an id entry, and the add row is recognised only by the id ADD_ITEM.
		if (item.get("id").equals("ADD_ITEM")) {
			((ImageView) vi.findViewById(R.id.topic_icon)).setImageResource(R.drawable.add_item);
			addItemView = vi;
		}
		return vi;
	}
}
