/*
 * Feeds a news ListView from a list of string maps, drawing each entry either as a news row or as
 * an ad row depending on its "type" key. News rows reuse recycled views through a ViewHolder tag
 * and pick a content-type icon from "newsType". They also choose a read or unread background by
 * looking up "id" in DatabaseHandler, and follow the night mode reported by Common. On phones,
 * rows beyond the highest position already shown slide in. Ad rows are inflated anew on every call
 * and show site and phone only when those values are non-empty.
 */
package com.dalvenor.app.news_list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {
	
	private Activity activity;   
    /**
     * Static, so each new adapter replaces the list seen by all instances; getView and remove work
     * on it directly.
     */
    public static ArrayList<HashMap<String, String>> data;   
    private static LayoutInflater inflater=null;
    /**
     * Highest position animated so far; starting at 6 means rows 0 to 6 never slide in.
     */
    private Integer lastShownPosition = 6;
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_ADS = 1;
    
    private DatabaseHandler db = null;
    
    private Common common;

    public NewsListAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        data=items;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        db = new DatabaseHandler(activity);
        common = new Common(activity);
        
        
    }
    
    @Override
    public int getViewTypeCount() {
        // Two types keep ListView's recycling pools apart, so a convertView passed for a news row
        // is always a news_list_item carrying a ViewHolder tag.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // position % data.size()  -  mean (5 % 5) = 0
    	String type = data.get(position % data.size()).get("type");
        // For a position below data.size() the modulo leaves it unchanged, e.g. 3 % 5 = 3; the
        // list must not be empty here, since size 0 divides by zero. A missing "type" counts as
        // news.
        return (type != null && type.equals("ads")) ?  TYPE_ADS : TYPE_NEWS;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the map; callers read data directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches a news row's child views in the row tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
		public TextView title;
    	public ImageView news_content_type;
    	public TextView news_taxonomy_name;
    	public TextView news_time;  
    	public ImageView taxonomy_icon;
    	public ImageView time_icon;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View vi = null;
                        
        HashMap<String, String> news = null;  
        news = data.get(position);  
        
        // get appropriate list-layout
        int layout = getItemViewType(position);
        if(layout == TYPE_NEWS)
        {
    	
        		// Only new rows are inflated and wired to a holder; a recycled row already has its
        		// holder in the tag.
        		if (convertView == null) {
		        	vi = inflater.inflate(R.layout.news_list_item, null);
		        	// News title
			        holder = new ViewHolder();
			        holder.title = (TextView)vi.findViewById(R.id.news_title);
			        // news category
			        holder.news_taxonomy_name = (TextView)vi.findViewById(R.id.news_taxonomy_name);
			        holder.news_time = (TextView)vi.findViewById(R.id.news_time);
			        holder.news_content_type = (ImageView)vi.findViewById(R.id.news_content_type);
			        holder.taxonomy_icon = (ImageView)vi.findViewById(R.id.taxonomy_icon);
			        holder.time_icon = (ImageView)vi.findViewById(R.id.time_icon);
			        
			        //store view inside tag
			        vi.setTag(holder);
	        	}
        		else{
	        		vi = convertView;
	        		holder = (ViewHolder)vi.getTag();
        		}   	
        
	        holder.title.setText(news.get("title") );
	
	        // put category
	        holder.news_taxonomy_name.setText(news.get("taxonomyName"));
	        holder.news_time.setText(news.get("time"));
            // ImageView alpha runs from 0 to 255, so 50 dims the two small icons strongly.
            if(common.isInNightMode()){
            	// for better view in night mode set alpha
            	holder.taxonomy_icon.setAlpha(50);
            	holder.time_icon.setAlpha(50);            	
            } else {
            	holder.taxonomy_icon.setAlpha(255);
            	holder.time_icon.setAlpha(255);
            }
	        
	           
	        // show content type icon
	        String newsType = news.get("newsType");
	        // A missing or empty newsType falls back to "text", which matches none of the icon
	        // cases and so hides the icon.
	        if(newsType == null || newsType.equals("")) newsType = "text"; //default value
	        if(newsType.equals("image")){
	        	holder.news_content_type.setImageResource(R.drawable.icon_photo);
	        	holder.news_content_type.setVisibility(View.VISIBLE);
	        }
	        else if(newsType.equals("video")){
	        	holder.news_content_type.setImageResource(R.drawable.icon_video);
	        	holder.news_content_type.setVisibility(View.VISIBLE);
	        	
	        }
	        else if(newsType.equals("audio")){
	        	holder.news_content_type.setImageResource(R.drawable.icon_audio);
	        	holder.news_content_type.setVisibility(View.VISIBLE);
	        }
	        else if(holder.news_content_type != null){
	        	// Hiding the icon matters because a recycled row may still show the icon of its
	        	// previous entry.
	        	holder.news_content_type.setVisibility(View.GONE);
	        }
	        
	        
	        // change background if the news is read
	        if(db.isReaded(Integer.valueOf(news.get("id")))){
	        	// Every branch here sets one of four backgrounds, so a recycled row never keeps
	        	// the previous entry's read state; the "id" value checked above must parse as an
	        	// integer or valueOf throws.
	        	if(common.isInNightMode()){
	        		vi.setBackgroundResource(R.drawable.news_list_selector_read_night);
	        	}else{
	        		vi.setBackgroundResource(R.drawable.news_list_selector_read);
	        	}	        	
	        }
	        else{	//not readed
	        	if(common.isInNightMode()){
	        		vi.setBackgroundResource(R.drawable.news_list_selector_normal_night);
	        	}else{
	        		vi.setBackgroundResource(R.drawable.news_list_selector_normal);
	        	}
	        }
        
	        
	        // animate newly shown rows, only in phone mode
	        if(!common.isInTablet()){
	        	// lastShownPosition rises with each animation, so only scrolling further down
	        	// animates; e.g. after row 9 slides in, row 8 stays still and row 10 slides in.
	        	if(position > lastShownPosition){ // dont animate old data
        			Animation anim = AnimationUtils.loadAnimation(vi.getContext(), R.anim.slide_right_to_left);
        			vi.startAnimation(anim);
        			lastShownPosition = position;
	        	}
	        }
        }        
        else{
        		// convertView is ignored for ads, so every ad row starts from a fresh layout and
        		// nothing from earlier entries carries over.
        		vi = inflater.inflate(R.layout.news_list_item_ads, null);
        		TextView desTxtView = (TextView)vi.findViewById(R.id.ads_description);
        		desTxtView.setText(news.get("description"));
			
			    //put title, website and tel
	        	TextView titleTxtView = (TextView)vi.findViewById(R.id.news_title);
	        	titleTxtView.setText(news.get("title"));
				
	        	// Site and tel are shown only when non-empty; both keys must be present, since a
	        	// null value would throw on equals.
	        	if(!news.get("site").equals("")){ 
					TextView siteTxtView = (TextView)vi.findViewById(R.id.ads_site);
					siteTxtView.setText(news.get("site"));
					siteTxtView.setVisibility(View.VISIBLE);
				}
				if(!news.get("tel").equals("")){
					TextView telTxtView = (TextView)vi.findViewById(R.id.ads_tel);
					telTxtView.setText(news.get("tel"));
					telTxtView.setVisibility(View.VISIBLE);
				}
		        
		        if(common.isInNightMode()){
		        	vi.setBackgroundResource(R.color.news_list_ads_normal_color_night);
		        }
		        else{
		        	vi.setBackgroundResource(R.color.news_list_ads_normal_color);
		        }

		        
        }
        
        
 		

        
        return vi;
    }
    
    public void remove ( int position ) {   
      // Only removes the entry from the shared list; the list view is not told to refresh here.
      data.remove(position);
    }    
}
