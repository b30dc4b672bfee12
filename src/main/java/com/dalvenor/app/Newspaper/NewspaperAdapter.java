/*
 * Adapts a list it holds by reference, without copying it, so getCount and getView always reflect
 * its current contents. Each cell is built in code as a vertical LinearLayout. It holds a
 * full-width ImageView at child 0 and a centered TextView at child 1, and it is reused through
 * convertView. Every bind loads the newspaper's thumbnail with Glide and sets its title.
 */
package com.dalvenor.app.Newspaper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvenor.app.Model.NewspaperItem;
import com.dalvenor.app.Utilities.ScreenUtils;

import java.util.ArrayList;

/** Cells of today's newspapers: the front page's thumbnail over the paper's title. */
public class NewspaperAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NewspaperItem> newspapers;

    public NewspaperAdapter(Context context, ArrayList<NewspaperItem> newspapers) {
        this.context = context;
        this.newspapers = newspapers;
    }

    @Override
    public int getCount() {
        return newspapers.size();
    }

    @Override
    public Object getItem(int position) {
        return newspapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects any recycled view to be a cell built below. The title and image are
        // found by child index, so the order of the two addView calls must stay as it is.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // The image is 160 dp tall, converted with the system display density by
            // ScreenUtils.dpToPx.
            cell.addView(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(160));
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            cell.addView(title);
        }
        NewspaperItem newspaper = newspapers.get(position);
        // The image is loaded on every bind, not only for new cells, so a reused cell gets this
        // position's thumbnail.
        Glide.with(context).load(newspaper.getThumbnail()).into((ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(newspaper.getTitle());
        return cell;
    }
}
