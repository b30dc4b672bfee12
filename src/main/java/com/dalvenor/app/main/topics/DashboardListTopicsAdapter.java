/*
 * Shows a list of topic maps as section header rows or topic rows, and lets each topic row's
 * button add the topic to the dashboard or take it off, through DashboardHandler. A row is a
 * header when its "id" value is "HEADER". Otherwise its "title" and optional "icon" drawable name
 * fill a ViewHolder kept in the row view's tag. A button tap flips the stored state, swaps the
 * button image and shows a short coloured Crouton. It then sets needToRecreateDashboard on the
 * hosting activity, which must be a MainActivity for the cast to work.
 */
package com.dalvenor.app.main.topics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.main.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardListTopicsAdapter extends BaseAdapter {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;

	DashboardListTopicsFragment dashboardListTopicsFragment = null;
	/**
	 * Set once, to the button of the first already-added row that getView draws. Nothing here
	 * resets it, so it follows drawing order, not list order.
	 */
	public View firstAdd = null;
	LayoutInflater inflater;
	/**
	 * Every map needs "id" and "title". Topic maps also need "icon", with an empty string for
	 * none, because getView calls equals on it.
	 */
	public ArrayList<HashMap<String, String>> data;
	Activity mContext;
	DashboardHandler dashboardHandler;

	public DashboardListTopicsAdapter(Activity context, DashboardListTopicsFragment dashboardListTopicsFragment, 
			ArrayList<HashMap<String, String>> items) {
		dashboardHandler = new DashboardHandler(context);
		data = items;
		mContext = context;
		this.dashboardListTopicsFragment = dashboardListTopicsFragment;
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

	@Override
	public int getViewTypeCount() {
	    // Two types give headers and topic rows separate recycling pools. A header view is never
	    // passed back as vi for a topic row, so the tag cast to ViewHolder holds.
	    return 2;
	}

	@Override
	public int getItemViewType(int position) {
	    // Return the correct view type depending on which type of section the position corresponds with
		return (data.get(position % data.size()).get("id").equals("HEADER") ? TYPE_HEADER : TYPE_ITEM);
	}

	public static class ViewHolder {
	    public TextView title;
	    public ImageView icon;
	    public ImageView button;
	}

	public View getView(final int position, View vi, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HEADER){
		    final HashMap<String, String> item = data.get(position);

	        // Header rows are inflated anew on each call and ignore vi, so they carry no holder.
	        vi = inflater.inflate(R.layout.dashboard_topics_list_header, null);
	        TextView title = (TextView) vi.findViewById(R.id.topic_title);
	        title.setText(item.get("title"));
		} else {
		    final ViewHolder finalHolder;
		    // A new row is inflated and its child views looked up once. A recycled row gets them
		    // back from its tag.
		    if (vi == null) {
		        finalHolder = new ViewHolder();
			    vi = inflater.inflate(R.layout.dashboard_topics_list_item, null);
		        finalHolder.title = ((TextView) vi.findViewById(R.id.topic_title));
		        finalHolder.icon = ((ImageView) vi.findViewById(R.id.topic_icon));
		        finalHolder.button = ((ImageView) vi.findViewById(R.id.topic_button));
		        vi.setTag(finalHolder);
		    } else {
		        finalHolder = (ViewHolder) vi.getTag();
		    }

		    final HashMap<String, String> item = data.get(position);
		    
		    finalHolder.title.setText(item.get("title"));
		    
		    String drawableName = item.get("icon");
		    if (!drawableName.equals("")){
			    // The icon is looked up by name among the app's drawables. A width of 50 makes
			    // room for it.
			    int resID = parent.getResources().getIdentifier(drawableName, "drawable", "com.dalvenor.app");
		        finalHolder.icon.setImageResource(resID);
		        finalHolder.icon.getLayoutParams().width = 50;
		    } else {
		        // Zero width hides the icon slot. It also clears the width 50 that a recycled row
		        // may still carry from an earlier topic.
		        finalHolder.icon.getLayoutParams().width = 0;
		    }
		    
		    // The listener is set again on every bind so it captures this row's item and holder.
		    // It checks dashboard state when tapped, not when bound.
		    finalHolder.button.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		  		Style croutonStyleALERT = new Style.Builder()
		  		.setDuration(700)
		  		.setBackgroundColorValue(Color.parseColor("#ff4444"))
		  		.build();
		  		
		  		Style croutonStyleCONFIRM = new Style.Builder()
		  		.setDuration(700)
		  		.setBackgroundColorValue(Color.parseColor("#99cc00"))
		  		.build();

		    	// An added topic is removed with a red message, otherwise it is added with a green
		    	// one. Each message lasts 700 ms.
		    	if (dashboardHandler.isDashboardItem(item.get("id"))){
					finalHolder.button.setImageResource(R.drawable.topic_add);		    		
		    		dashboardHandler.removeFromDashboard(item.get("id"));
			   		Crouton.makeText(mContext, "\"" + item.get("title") + "\" از پیشخوان حذف شد.", croutonStyleALERT).show();
		    	} else {
			   		Crouton.makeText(mContext, "\"" + item.get("title") + "\" به پیشخوان افزوده شد.", croutonStyleCONFIRM).show();
					finalHolder.button.setImageResource(R.drawable.topic_added);		    		
					dashboardHandler.addToDashboard(item);
				}
				((MainActivity) mContext).needToRecreateDashboard = true;
		      }
		    });
		    
		    // The image is set from stored state on every bind, so a recycled row never keeps the
		    // previous topic's icon.
		    if (dashboardHandler.isDashboardItem(item.get("id"))){
			    finalHolder.button.setImageResource(R.drawable.topic_added);
			    if (firstAdd == null)
			    	firstAdd = vi.findViewById(R.id.topic_button);
		    } else {
		    	finalHolder.button.setImageResource(R.drawable.topic_add);				    	
		    }
		}
		return vi;
	}
}
