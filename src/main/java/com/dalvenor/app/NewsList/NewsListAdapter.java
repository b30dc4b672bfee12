/*
 * Maps list positions onto the header, ad slots and news items. The header, if any, is position 0,
 * each nonzero multiple of AD_INTERVAL is an ad slot, and the rest are news rows in order.
 * getCount, getItemViewType and getItem share this arithmetic and must change together.
 */
package com.dalvenor.app.NewsList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.R;
import com.dalvenor.app.Utilities.AdLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Rows of the newer news list: the page's header (when it has one) first, then the news, with a
 * native-ad slot at every AD_INTERVAL-th row, which asks the ads SDK for an ad and sends a tap on it
 * to the tracker.
 */
public class NewsListAdapter extends BaseAdapter {
    /**
     * Must be at least 2, because getCount divides by AD_INTERVAL - 1. It is static and not final,
     * so a change applies to every adapter.
     */
    public static int AD_INTERVAL = 10;
    private static final int TYPE_HEADER = 0, TYPE_NEWS = 1, TYPE_AD = 2;

    private final NewsListActivity activity;
    private final ArrayList<NewsItem> items;
    private final ViewGroup header;
    private final Tracker tracker;
    private final String trackerTitle;

    public NewsListAdapter(NewsListActivity activity, ArrayList<NewsItem> items, ViewGroup header, String newsId,
                           Tracker tracker, String trackerTitle) {
        this.activity = activity;
        this.items = items;
        this.header = header;
        this.tracker = tracker;
        this.trackerTitle = trackerTitle;
    }

    private int headerRows() {
        return header == null ? 0 : 1;
    }

    /** Appends the items of the next page to the list that the screen holds. */
    public void addItems(ArrayList<NewsItem> newItems) {
        items.addAll(newItems);
    }

    /** The news item of a row, counted without the ad rows. */
    public NewsItem getNewsItem(int position) {
        return items.get(position - headerRows());
    }

    @Override
    public int getCount() {
        int rows = items.size() + headerRows();
        // An ad slot counts only when a content row follows it: the first needs AD_INTERVAL + 1
        // rows, and each next one needs AD_INTERVAL - 1 more. With 10: 10 rows give (10-2)/9 = 0
        // ads, 11 rows give 1 ad at position 10, and 20 rows give 2 ads with one row after the
        // second.
        return rows + Math.max(0, (rows - 2) / (AD_INTERVAL - 1));
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerRows())
            return TYPE_HEADER;
        // Position 0 is never an ad, so without a header the first news row takes it.
        return position != 0 && position % AD_INTERVAL == 0 ? TYPE_AD : TYPE_NEWS;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Subtracts the ads before the position, then getNewsItem subtracts the header. With a
        // header, position 12 gives 12 - 1 = 11, which is items[10]. Header and ad positions give
        // null.
        return getItemViewType(position) == TYPE_NEWS ? getNewsItem(position - position / AD_INTERVAL) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return header;
            case TYPE_AD:
                // With three declared view types, a recycled view here is an earlier ad slot and
                // is reused. A new slot builds a native ad whose click sends an event labelled
                // with trackerTitle.
                return convertView != null ? convertView : AdLoader.createNativeAd(activity, "YOUR_AD_ID_1", "YOUR_AD_ID_2",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tracker.send(new HitBuilders.EventBuilder().setCategory("V4").setAction("On Banner Click").setLabel(trackerTitle).build());
                            }
                        }, null, null);
        }
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.news_list_item, parent, false);
        NewsItem item = (NewsItem) getItem(position);
        ((TextView) row.findViewById(R.id.news_id)).setText(item.getId());
        ((TextView) row.findViewById(R.id.news_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.news_taxonomy_name)).setText(item.getSource());
        ((TextView) row.findViewById(R.id.news_time)).setText(item.getFormattedDate());
        return row;
    }
}
