/*
 * Adapter for a list of topic maps with two row types. Rows whose id is "HEADER" inflate a new
 * header layout that shows the title. Other rows reuse a recycled item layout with a title, an
 * optional drawable icon and a button. Each button adds its item to the dashboard or removes it
 * through DashboardHandler, then calls notifyDataSetChanged so the rows are bound again with the
 * new background and label.
 */
package com.dalvenor.app.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomizeSourcesListAdapter extends BaseAdapter {

    /**
     * Every map needs "id" and "title"; item rows also need a non-null "icon", where an empty
     * string means no icon.
     */
    public ArrayList<HashMap<String, String>> data;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    Context mContext;
    LayoutInflater inflater;
    DashboardHandler dashboardHandler;

    public CustomizeSourcesListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        dashboardHandler = new DashboardHandler(context);
        data = items;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle headers and items separately, so a header view is
        // never passed back as convertView for an item row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // For any position from 0 to size-1 the modulo leaves it unchanged; for example, 3 % 5 is
        // 3.
        if (data.get(position % data.size()).get("id").equals("HEADER"))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView id;
        public Button button;
        public ImageView icon;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        int rowType = getItemViewType(position);
        final HashMap<String, String> item = data.get(position);

        // - Header
        if (rowType == TYPE_HEADER) {
            // Header rows ignore convertView and inflate a new view each time; no ViewHolder is
            // attached to them.
            convertView = inflater.inflate(R.layout.dashboard_topics_list_header, null);

            TextView header_title = (TextView) convertView.findViewById(R.id.topic_title);
            Typeface TF = Utilities.getFont(convertView.getContext(), "yekan");
            header_title.setTypeface(TF);
            header_title.setText(item.get("title"));

            convertView.setClickable(false);
        }

        // - Item
        else {
            // Because the view types are kept apart, a recycled convertView here is an item view
            // that carries its ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.customize_sources_list_item, null);

                holder.title = (TextView) convertView.findViewById(R.id.topic_title);
                Typeface TF = Utilities.getFont(convertView.getContext(), "yekan");
                holder.title.setTypeface(TF);
                holder.icon = (ImageView) convertView.findViewById(R.id.topic_icon);
                holder.button = (Button) convertView.findViewById(R.id.topic_button);
                convertView.setTag(holder);

            } else
                holder = (ViewHolder) convertView.getTag();

            holder.title.setText(item.get("title"));

            String iconFile = item.get("icon");
            if (! iconFile.equals("")) {
                // Resolves the icon name to a drawable id in the app package at runtime; for
                // example, an icon value of "news" looks up R.drawable.news.
                int resId = parent.getResources().getIdentifier(iconFile, "drawable", "com.dalvenor.app");
                holder.icon.setImageResource(resId);
                holder.icon.setVisibility(View.VISIBLE);
            } else
                holder.icon.setVisibility(View.GONE);

            // The background and button label are recomputed from DashboardHandler on every bind,
            // so a recycled view never keeps the previous row's state.
            if (dashboardHandler.isDashboardItem(item.get("id"))) {
                convertView.setBackgroundColor(Color.parseColor("#efefef"));
                holder.button.setText(R.string.remove_from_dashboard);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.button.setText(R.string.add_to_dashboard);
            }

            // A new listener is attached on each bind so it captures this row's item rather than
            // the one a recycled view showed before.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dashboardHandler.isDashboardItem(item.get("id")))
                        dashboardHandler.removeFromDashboard(item.get("id"));
                    else
                        dashboardHandler.addToDashboard(item);

                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
}
