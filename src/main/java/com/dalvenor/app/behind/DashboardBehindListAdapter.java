package com.dalvenor.app.behind;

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
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.utilities.Utilities;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardBehindListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    public static ArrayList<HashMap<String, String>> data;
    public boolean isLoggedIn;

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    private HashMap<String, String> count;
    FlagHandler flagHandler;
    Common common;

    /**
     *  diffrent views:
     *  default        :   behind_list_item
     *  header         :   behind_list_header
     * */

    public DashboardBehindListAdapter(Context context, ArrayList<HashMap<String, String>> menuList, boolean isLoggedIn, HashMap<String, String> count) {
        this.data = menuList;
        this.mContext = context;
        this.count = count;
        this.isLoggedIn = isLoggedIn;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flagHandler = new FlagHandler(context);
        common = new Common(context);
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
        public Button button;
        BadgeView badge;
    }


    @Override
    public void notifyDataSetChanged() {
        common.getBadge().setText("0");
        super.notifyDataSetChanged();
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position % data.size()).get("id").equals("HEADER") ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        int type = getItemViewType(position);
        final HashMap<String, String> item = data.get(position);

        ViewHolder holder;

        if(type == TYPE_HEADER){
            vi = inflater.inflate(R.layout.behind_list_header, null);
            TextView header_title = (TextView) vi.findViewById(R.id.title);
            header_title.setText(item.get("title"));
            vi.setClickable(false);
        } else {

            // default view
            if (convertView == null) {
                holder = new ViewHolder();

                    vi = inflater.inflate(R.layout.behind_list_item, null);
                    holder.title = (TextView) vi.findViewById(R.id.title);
                    holder.icon = (ImageView) vi.findViewById(R.id.icon);
                    holder.badge = new BadgeView(mContext, holder.title);
                    holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
                    holder.badge.setTextSize(13);
                    holder.badge.setTypeface(Utilities.getFont(mContext, "yekan"));

                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }


            holder.title.setText(item.get("title"));
            String iconFile = item.get("icon");
            if (!iconFile.equals("")) {
                int resId = parent.getResources().getIdentifier(iconFile, "drawable", "com.dalvenor.app");
                holder.icon.setImageResource(resId);
                holder.icon.setVisibility(View.VISIBLE);

                if ((item.get("needLogin").equals("true")) && !isLoggedIn) {
                    holder.icon.setAlpha(50); // 50/255
                    holder.title.setTextColor(Color.parseColor("#777777"));
                } else {
                    holder.title.setTextColor(Color.parseColor("#e3e3e3"));
                    holder.icon.setAlpha(100);
                }

            } else {
                holder.icon.setVisibility(View.GONE);
            }
            if (item.get("id").equals("dashboard_mode_switch")) {
                if (common.getDashboardType() == DashboardHandler.DASHBOARD_CLASSIC) {
                    holder.title.setText("بازگشت به حالت مدرن");
                    holder.icon.setImageResource(R.drawable.ic_dashboard_modern);
                } else {
                    holder.title.setText("بازگشت به حالت کلاسیک");
                    holder.icon.setImageResource(R.drawable.ic_dashboard_classic);
                }
            }
            if (item.get("id").equals("messages")) {
                if (Integer.valueOf(count.get("messages")) > 0) {
                    holder.badge.setText(count.get("messages"));
                    holder.badge.show();
                } else {
                    holder.badge.hide();
                }
                common.messagesBadgeView = holder.badge;
            } else if (item.get("id").equals("bookmarks")) {

                int bookmarkUnreadCount  = flagHandler.getFlagsUnreadCount(FlagHandler.BOOKMARK_FLAG);
                count.put("bookmarks", String.valueOf(bookmarkUnreadCount));
                if (bookmarkUnreadCount != 0) {
                    holder.badge.setText(String.valueOf(bookmarkUnreadCount));
                    holder.badge.show();
                } else {
                    holder.badge.hide();
                }

            } else if (item.get("id").equals("readitlater")) {

                int readitlaterUnreadCount  = flagHandler.getFlagsUnreadCount(FlagHandler.READITLATER_FLAG);
                count.put("readitlater", String.valueOf(readitlaterUnreadCount));
                holder.badge.setText(String.valueOf(readitlaterUnreadCount));
                holder.badge.show();
                FlagHandler.readItLaterBadgeView = holder.badge;

            } else {
                holder.badge.hide();
            }
        }
        return vi;
    }
}
