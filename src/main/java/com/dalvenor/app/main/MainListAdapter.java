/*
 * Adapts a list of string maps with "id", "title" and "icon" keys to rows of one layout, using
 * three view types chosen by id. Each row caches its child views in a ViewHolder stored as the
 * view's tag, so recycled rows skip the lookups and are rebound with the current item's text. A
 * "favorites" row shows a star, the row whose id is "18990" can also show an unread count badge,
 * and other rows load a drawable named by "icon".
 */
package com.dalvenor.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class MainListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy.
     */
    private ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FAVORITES = 1;
	private static final int TYPE_MA_VA_SHOMA = 2;

    public MainListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        super();
        data = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public int getViewTypeCount() {
		// This must equal the number of TYPE_ constants (0 to 2) so the list keeps a separate
		// recycle pool per type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The modulo keeps the index inside the list; for example, position 7 with 5 items reads
		// item 2.
		String id = data.get(position % data.size()).get("id");

		if(id.equals("favorites")) {
			return TYPE_FAVORITES;
		}else if(id.equals("18990")) {
			return TYPE_MA_VA_SHOMA;
		}
		else
		{
		return TYPE_ITEM;
		}
		
	}

	

	public View getView(int position, View convertView, ViewGroup parent) {

		final int type;
		type = getItemViewType(position);

		HashMap<String, String> item = data.get(position);

		final ViewHolder holder;

		
		    // A new row is inflated only when no recycled view is offered, and fonts are set once
		    // here.
		    if (convertView == null) {
		        holder = new ViewHolder();
		        convertView = inflater.inflate(R.layout.main_list_item, null);

		        holder.id = (TextView) convertView.findViewById(R.id.main_id);
		        holder.title = (TextView) convertView.findViewById(R.id.main_title);
                holder.title.setTypeface(Utilities.getFont(convertView.getContext(), "yekan"));
		        holder.count = (TextView) convertView.findViewById(R.id.main_count);
                holder.count.setTypeface(Utilities.getFont(convertView.getContext(), "yekan"));
                holder.icon = (ImageView) convertView.findViewById(R.id.main_icon);
		        holder.go = (ImageView) convertView.findViewById(R.id.main_go_icon);

		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		    holder.id.setText(item.get("id"));
		    holder.title.setText(item.get("title"));
		    final String iconFile = item.get("icon");

		switch (type) {

		case TYPE_FAVORITES:
			holder.icon.setImageResource(R.drawable.star_pressed);
			break;
		case TYPE_MA_VA_SHOMA:
			int count = Utilities.mavashoma_unread_count(convertView.getContext());

			// A zero count hides the badge so a reused row doesn't keep an old number.
			if(count > 0) {
                holder.count.setText(String.valueOf(count));
                holder.count.setVisibility(View.VISIBLE);

                notifyDataSetChanged();
            } else {
                holder.count.setVisibility(View.GONE);
            }


			// getIdentifier returns 0 when no drawable has the name given in "icon".
			int drawable = parent.getResources().getIdentifier(iconFile, "drawable","com.dalvenor.app");
			 holder.icon.setImageResource(drawable);
		     // An alpha of 90 out of 255 draws the icon at about 35% opacity.
		     holder.icon.setAlpha(90);
			break;
		default:
             // drawable was declared in the previous case. Switch cases share one scope, so it is
             // assigned here without a new declaration.
             drawable = parent.getResources().getIdentifier(iconFile, "drawable","com.dalvenor.app");
			 holder.icon.setImageResource(drawable);
		     holder.icon.setAlpha(90);
			break;
		}

		return convertView;

		}

	public static class ViewHolder {
        public TextView id;
        public TextView title;
        public ImageView icon;
        public ImageView go;
        public TextView count;
    }

}
