/*
 * Fills news list rows from NewsDetailModel items, showing each one's title, source and date.
 */
package com.dalvenor.app.NewsDetail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenor.app.R;

import java.util.List;

/** Rows of the special news: title, source and date. */
public class NewsAdapter extends BaseAdapter {
    /**
     * Public and held by reference, so owners can replace or extend it; the list view sees changes
     * after notifyDataSetChanged.
     */
    public List<NewsDetailModel> items;
    private final Activity activity;

    public NewsAdapter(Activity activity, List<NewsDetailModel> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when items are inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are refilled, since all rows share the news_list_item layout.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.news_list_item, parent, false);
        NewsDetailModel news = items.get(position);
        ((TextView) row.findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) row.findViewById(R.id.news_taxonomy_name)).setText(news.getSource());
        ((TextView) row.findViewById(R.id.news_time)).setText(news.getDate());
        return row;
    }
}
