/*
 * Lets the user reorder and remove dashboard entries in a drag-sort list, and writes each change
 * straight to the database. onCreate builds the DashboardHandler, and onCreateView then uses it to
 * load the rows, ordered by their sort column, into a private adapter. That adapter's data list is
 * the same object the two listeners edit. Dragging an item's handle moves it in that list and
 * saves the whole order again. Tapping its remove view deletes the row by id, then drops it from
 * the list, and the back key asks the main activity to rebuild the dashboard before going back.
 */
package com.dalvenor.app.dashboard.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.github.espiandev.showcaseview.ShowcaseView;
import com.dalvenor.app.R;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.utilities.Utilities;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardSetupFragment extends SherlockFragment {

	DashboardSetupListAdapter mAdapter;
    DashboardHandler mHandler;
	
	/**
	 * Moves the item by removing it at from and inserting it at to, then saves the whole order.
	 * Example: in [A, B, C, D] a drop from 0 to 2 takes A, leaves [B, C, D] and yields [B, C, A,
	 * D], stored as sorts 1 to 4.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
	    @Override
	    public void drop(int from, int to) {
	      HashMap<String, String> item = mAdapter.getItem(from);
	
	      mAdapter.remove(from);
	      mAdapter.insert(item, to);
	      mAdapter.notifyDataSetChanged();
	      
	      mHandler.saveListSort(mAdapter.data);
	    }
    };
    
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
	    @Override
	    public void remove(int which) {
	      // The id is read before the list removal, since afterwards index which points at the
	      // next item.
	      mHandler.removeFromDashboard(mAdapter.data.get(which).get("id"));
	      mAdapter.remove(which);
	      mAdapter.notifyDataSetChanged();
	    }
    };
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new DashboardHandler(getActivity());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View setupFragment = inflater.inflate(R.layout.dashboard_setup, null);
		
		DragSortListView dslv = (DragSortListView) setupFragment.findViewById(R.id.drag_list);
		
		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);
		
	    // The controller is both float view manager and touch listener: dragging starts on touch
	    // down over drag_handle, and a tap on click_remove removes the row through onRemove.
	    DragSortController controller = new DragSortController(dslv);
	    controller.setDragHandleId(R.id.drag_handle);
	    controller.setClickRemoveId(R.id.click_remove);
	    controller.setRemoveEnabled(true);
	    controller.setSortEnabled(true);
	    controller.setDragInitMode(DragSortController.ON_DOWN);
	    controller.setRemoveMode(DragSortController.CLICK_REMOVE);
		
	    dslv.setFloatViewManager(controller);
	    dslv.setOnTouchListener(controller);
	    
	    ArrayList<HashMap<String, String>> classicItems = mHandler.getDashboardItems();
	    
	     mAdapter = new DashboardSetupListAdapter(classicItems);
	     dslv.setAdapter(mAdapter);
		
	    // The root must be focusable and focused to get the key events handled below.
	    setupFragment.setFocusableInTouchMode(true);
		setupFragment.requestFocus();
		setupFragment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean backEvent = false;
				// Back is consumed: the main activity rebuilds the dashboard and then goes back in
				// its stack; other keys return false and pass on.
				if( keyCode == KeyEvent.KEYCODE_BACK ) {
					backEvent = true;
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.recreateDashboard();
					mainActivity.backInStack();
				}	
				return backEvent;
			}
		});

		ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
		// With hideOnClickOutside false the one-shot hint stays up when the user taps outside it.
		co.hideOnClickOutside = false;
		co.shotType = ShowcaseView.TYPE_ONE_SHOT;
		co.showcaseId = 9;
		ShowcaseView.insertShowcaseView(Utilities.getWidth(getActivity()) - 40 , 200,  getActivity(), "مرتب کردن پیشخوان", "با کشیدن و جابجایی آیتم ها از اینجا می توانید پیشخوان خود را مرتب کنید.", co);
		
		return setupFragment;
	}
	
    /**
     * Holds the handler's list itself, not a copy, so insert and remove edit the list that
     * saveListSort and removeFromDashboard read; neither notifies, so callers call
     * notifyDataSetChanged.
     */
    private class DashboardSetupListAdapter extends BaseAdapter {
	  
    	LayoutInflater mInflater;
    	public ArrayList<HashMap<String, String>> data;
    	
        private DashboardSetupListAdapter(ArrayList<HashMap<String, String>> classicItems) {
	      super();
	      data = classicItems;
    	  mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
	  
	    @Override
	    public int getCount() {
	      return data.size();
	    }
	  
	    public void insert(HashMap<String, String> object, int index) {
	      data.add(index, object);
	    }
	  
	    public void remove(int index) {
	      data.remove(index);
	    }
	  
	    @Override
	    public HashMap<String, String> getItem(int i) {
	      return data.get(i);
	    }
	  
	    @Override
	    public long getItemId(int i) {
	      // The position is the id, so an item's id changes when it moves.
	      return i;
	    }
	    
	    private class ViewHolder {
	    	public TextView listTitle;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// Rows are inflated only when no view is recycled; the TextView is kept in the tag so
    	// reuse skips findViewById.
    	if (convertView == null) {
    	    holder = new ViewHolder();
    	    convertView = mInflater.inflate(R.layout.dashboard_setup_list_item, null);
    	    
    	    holder.listTitle = (TextView) convertView.findViewById(R.id.text);
    	    
    	    convertView.setTag(holder);
    	} 
    	else
    	{
    	    holder = (ViewHolder) convertView.getTag();
    	}
    	
    	final HashMap<String, String> source = getItem(position);
    	
    	String listTitle = source.get("title");
    	holder.listTitle.setText(listTitle);
    	
    	return convertView;
	    }
    }
}
