/*
 * Adapts a list of source rows for a ListView; some rows are section headers whose id is HEADER,
 * and each source already in the stored set is marked. Header rows get their own non-clickable
 * layout. Other rows reuse views through ViewHolder and show an added or add icon on a grey or
 * white background.
 */
package com.dalvenor.app.user;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.database.SourceHandler;
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class SourcesListAdapter extends BaseAdapter {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public ArrayList<String> selectedSource = new ArrayList<String>();
    /**
     * Each map needs an id key and a title key; getItemViewType reads id for every position.
     */
    public ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;
    private Context mContext;
    private SourceHandler sourceHandler;
    ArrayList<String> allSources;

    public SourcesListAdapter(Context context, ArrayList<HashMap<String, String>> items, SourceHandler sourceHandler) {
        data = items;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no sources are stored yet, the topic ids are used as the marked set instead, so
        // rows whose id is a topic id show as added.
        allSources = sourceHandler.getAllSources();
        if (allSources.size() == 0) {
            allSources = sourceHandler.getTopicsID();
        }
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

    @Override
    public int getViewTypeCount() {
        // Two types match TYPE_ITEM (0) and TYPE_HEADER (1), which lets the ListView keep recycled
        // headers apart from items.
        return 2;
    }

    public int getItemViewType(int position) {
        // Positions passed in are below data.size(), so the modulo leaves them unchanged: position
        // 5 of 8 rows stays 5.
        int listPosition = position % data.size();
        return data.get(listPosition).get("id").equals("HEADER") ? TYPE_HEADER : TYPE_ITEM;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        View v;
        ViewHolder holder;

        final HashMap<String, String> item = data.get(position);

        int type = getItemViewType(position);

        if (type == TYPE_HEADER) {
            // headers are always inflated fresh and are not clickable
            v = inflater.inflate(R.layout.dashboard_topics_list_header, null);
            TextView header_title = ((TextView) v.findViewById(R.id.topic_title));
            header_title.setTypeface(Utilities.getFont(v.getContext(), "yekan"));
            header_title.setText(item.get("title"));

            v.setEnabled(false);
            v.setClickable(false);
        } else {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.customize_sources_list_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.topic_button);
                holder.title = (TextView) convertView.findViewById(R.id.source_title);
                holder.title.setTypeface(Utilities.getFont(convertView.getContext(), "yekan"));
                convertView.setTag(holder);
            } else {
                // get already inflated view label.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.get("title"));

            // Membership is by exact id string. A match gets the #efefef background and the
            // topic_added icon; anything else is reset to white with topic_add, which also clears
            // the colour left on a recycled row.
            if (allSources.contains(item.get("id"))) {
                convertView.setBackgroundColor(Color.parseColor("#efefef"));
                holder.image.setImageResource(R.drawable.topic_added);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.image.setImageResource(R.drawable.topic_add);
            }

            v = convertView;
        }

        return v;
    }

    /**
     * Only image and title are filled by getView, and the holder is stored as the row view's tag.
     */
    public static class ViewHolder {
        public TextView id;
        public TextView title;
        public Button button;
        public ImageView image;
    }
}
