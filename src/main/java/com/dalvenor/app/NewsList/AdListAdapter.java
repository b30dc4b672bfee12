/*
 * Serves a list of ad views built beforehand, one per row, by position.
 */
package com.dalvenor.app.NewsList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** Rows of ad views built beforehand. */
public class AdListAdapter extends BaseAdapter {
    private final ArrayList<View> ads;

    public AdListAdapter(ArrayList<View> ads) {
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the stored view and never convertView, so each row keeps its own ad view.
        return ads.get(position);
    }
}
