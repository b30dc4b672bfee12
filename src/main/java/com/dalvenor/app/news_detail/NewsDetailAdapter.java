/*
 * Pages through news items, one NewsDetailFragment per map, with methods to append or prepend
 * items. The add methods only change the list. The pager sees the change after
 * notifyDataSetChanged, when getItemPosition finds each fragment's item again. getFragment
 * rebuilds the tag FragmentPagerAdapter gives a page from the pager id vpID and the item id.
 */
package com.dalvenor.app.news_detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDetailAdapter extends FragmentPagerAdapter {
    /**
     * The constructor copies the given items into this list, so later adds here leave the caller's
     * list alone.
     */
    public ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private FragmentManager fm;
    private int vpID;
	
	public NewsDetailAdapter(FragmentManager fm, ArrayList<HashMap<String, String>> data, int vpID) {
		super(fm);
		this.fm = fm;
		this.vpID = vpID;
		this.data.addAll(data);
	}
	
    public void addFragments(ArrayList<HashMap<String, String>> data) {
    	this.data.addAll(data);
	}

    public void addFragment(HashMap<String, String> item) {
    	this.data.add(item);
    }
    
    public void addFragmentsFirst(ArrayList<HashMap<String, String>> data) {
    	this.data.addAll(0, data);
	}

    public void addFragmentFirst(HashMap<String, String> item) {
    	this.data.add(0, item);
    }

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}
	
	/**
	* Get the fragment at the index location.
	* */
	public Fragment getFragment(int position){
	    // This tag has FragmentPagerAdapter's own form, "android:switcher:<pager id>:<item id>".
	    // The result is null when the page's fragment is not in the manager.
	    return fm.findFragmentByTag("android:switcher:" + vpID + ":" + getItemId(position));
	}

	/** A page's fragment is named by its news id, so it keeps its news when items go in first. */
	@Override
	public long getItemId(int position) {
		return data.get(position).get("id").hashCode();
	}

	@Override
	public int getItemPosition(Object object) {
		// indexOf compares maps by content. After two items are prepended, a fragment whose item
		// was at 0 gets 2. An item no longer in the list gives POSITION_NONE, and the pager drops
		// that page.
		int index = data == null ? -1 : data.indexOf(((NewsDetailFragment) object).item);
		return index < 0 ? POSITION_NONE : index;
	}
	
	@Override
	public Fragment getItem(int position) {
		HashMap<String, String> item = data.get(position);
		
		 // Initialize a new instance of the NewsDetailFragment, passing in the data
		return new NewsDetailFragment(item, position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		FragmentTransaction trans = fm.beginTransaction();
        // The fragment is removed, not just detached, so getItem builds a new one when the page
        // comes back.
        trans.remove((Fragment) object);
        trans.commit();
		super.destroyItem(container, position, object);
	}
}
