/*
 * Shows a full-screen, swipeable gallery of the images passed in the launching Intent, starting at
 * a given page, with an action bar that can save or share the image on screen. onCreate reads the
 * "images", "position" and "title" extras, builds the pager with SamplePagerAdapter and binds an
 * underline indicator to it. The page-change listener keeps currentPosition in step with the
 * visible page. Both menu actions read images.get(currentPosition), so that field is the state
 * tying the pager to the menu. Tapping the custom title area behaves like the back key.
 */
package com.dalvenor.app.news_detail.images;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalvenor.app.R;
import com.dalvenor.app.utilities.ImageLoader;
import com.dalvenor.app.utilities.Utilities;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends SherlockFragmentActivity {

	/**
	 * Item ids shared by onCreateOptionsMenu, which adds the items, and onOptionsItemSelected,
	 * which dispatches on them.
	 */
	public final static int MENU_SAVE = 1007;
	public final static int MENU_SHARE = 1008;
	private ViewPager mViewPager;
	UnderlinePageIndicator mIndicator;
	ArrayList<String> images;
	/**
	 * Page requested by the caller; used only to pick the starting page.
	 */
	int position;
	/**
	 * Page currently on screen, starting equal to position and updated by the page-change
	 * listener; e.g. opening at 2 and swiping once forward gives 3, so save and share then use
	 * images.get(3).
	 */
	int currentPosition;
	String title;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);
		
		// The launching Intent must carry "images", "position" and "title"; with no extras at all
		// getExtras returns null and this line throws.
		Bundle extras = getIntent().getExtras();
		images = extras.getStringArrayList("images");
		// Both start at the requested page so that saving or sharing before any swipe acts on that
		// image.
		currentPosition = position = extras.getInt("position");
		title = extras.getString("title");		 
		
		
		//set action bar
		ActionBar actionBar = getSupportActionBar();
		// Replaces the standard title and home icon with the custom actionbar_title layout, whose
		// views setPageSubTitle and the click handler below look up.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_menu_sliding);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false); 
		actionBar.setDisplayShowHomeEnabled(false); 
		actionBar.setCustomView(R.layout.actionbar_title);
		
		Drawable customTitleBar = getResources().getDrawable(R.drawable.actionbar);
		actionBar.setBackgroundDrawable(customTitleBar);
		
		// findViewById can reach this action bar view only because setCustomView has already
		// inflated it.
		ImageView homeIcon = (ImageView)findViewById(R.id.actionbar_home);
		homeIcon.setVisibility(View.GONE);
		
		
		
		//put title
		setPageSubTitle(title);
		
		
		// The pager is created in code and added to this wrapper rather than declared in the
		// layout.
		LinearLayout root = (LinearLayout) findViewById(R.id.view_pager_wrapper);
 		//image pager
 		mViewPager = new HackyViewPager(this);
		mViewPager.setAdapter(new SamplePagerAdapter());
		root.addView(mViewPager);
		
 		mIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
 		// Binding must come before setCurrentItem so the indicator can move the pager to the
 		// starting page.
 		mIndicator.setViewPager(mViewPager);
 		mIndicator.setSelectedColor(Color.parseColor("#aa0000"));
 		mIndicator.setBackgroundColor(Color.parseColor("#111111"));
 		mIndicator.setFades(false);
 		mIndicator.setCurrentItem(position);
 		
 		
 		// remember the selected page
 		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             @Override
             public void onPageSelected(int position) {  
            	 // The indicator is bound to the pager and forwards page selections to this
            	 // listener, which records the page for the menu actions.
            	 currentPosition = position;
             }
             @Override
             public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }
           });
    
        //onclick on action bar
        LinearLayout actionBarTitleWrapper = (LinearLayout) findViewById(R.id.actionbar_title_wrapper);
        actionBarTitleWrapper.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();							
			}
		});
    }
    
    
    /**
     * Sets the subtitle text on every call, but runs the reveal animation only the first time,
     * while the subtitle is still GONE; later calls only swap the text.
     */
    public void setPageSubTitle(String newSubTitle){
    	TextView subTitleTxtView = (TextView) findViewById(R.id.actionbar_subtitle);
		subTitleTxtView.setText(newSubTitle);
		
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.actionbar_title_wrapper);
		//show subtitle if not visible
		if(subTitleTxtView.getVisibility() == View.GONE){
			//slide up title
			subTitleTxtView.setVisibility(View.VISIBLE);		

			// Moves the whole title block up 11 pixels over 700 ms, and setFillAfter keeps it
			// there after the animation ends, leaving room for the subtitle below.
			TranslateAnimation slideUp = new TranslateAnimation(
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, -11);
			slideUp.setDuration(700);
			slideUp.setFillAfter(true);
			wrapper.startAnimation(slideUp);
			
			//slide in subtitle
			Animation textAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
			subTitleTxtView.startAnimation(textAnimation);
		}
    }
    
    
	/**
	 * Creates one PhotoView per page on demand and removes it when the pager discards that page.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh PhotoView and ImageLoader; the image string, the view, the
			// private "images" preferences and 400 are handed to DisplayImage.
			PhotoView photoView = new PhotoView(container.getContext());
			
			SharedPreferences sp = getSharedPreferences("images", Context.MODE_PRIVATE);
			ImageLoader imageLoader = new ImageLoader(PhotoViewActivity.this);
			imageLoader.DisplayImage(images.get(position), photoView, sp, 400);

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// The view itself is the page key, which is why isViewFromObject compares by identity
			// and destroyItem casts the key back to a View.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
    
    ///////// ACTIONBAR //////////////
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
    	MenuItem saveItem = menu.add(0,
				MENU_SAVE, 0, "ذخیره");
    	saveItem.setIcon(R.drawable.ic_action_save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	MenuItem shareItem = menu.add(0,
				MENU_SHARE, 0, "اشتراک");
    	shareItem.setIcon(R.drawable.ic_action_share).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	return super.onCreateOptionsMenu(menu);
    } 
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {				
		
		case MENU_SAVE:
			//load image
        	ImageLoader imageLoader = new ImageLoader(PhotoViewActivity.this);
			String imageUrl = images.get(currentPosition);
			//load from cache
			Bitmap bitmap = imageLoader.getCachedImage(imageUrl, 400);
			// The cached bitmap is requested with the same 400 that instantiateItem used, then
			// written under "images" with a name made from Utilities.miliTime() plus ".jpg".
			Utilities.saveImageOnSD(PhotoViewActivity.this, bitmap, "images" , Utilities.miliTime()+".jpg");
			
			break;
		case MENU_SHARE:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Shares text only: the title and, on the next line, the current image string;
			// createChooser lets the user pick the receiving app.
			sendIntent.putExtra(Intent.EXTRA_TEXT, title+"\n"+images.get(currentPosition));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent,
					getString(R.string.share_title)));
			
			break;
		
		default:
			// Returning false for ids this activity did not add lets normal menu handling
			// continue.
			result = false;
			break;
		}
		return result;
	}
   

}
