package com.dalvenor.app.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.dalvenor.app.dashboard.DashboardFragment;
import com.dalvenor.app.main.topics.DashboardListTopicsFragment;
import com.dalvenor.app.skeleton.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * External adapter for getting fragments to the view pager
 * */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private Map<String, Fragment> data = new HashMap<String, Fragment>();
    private ArrayList<String> dataPosition = new ArrayList<String>();

    private FragmentManager fm;
    private int vpID;

    /**
     * Constructor MUST include this one
     * and we need to add extra parameter,so that we can
     * get access to which view pager this is...
     * */
    public MainFragmentAdapter(FragmentManager fm, int vpID) {
        super(fm);
        this.fm = fm;
        this.vpID = vpID;
    }
    /**
     * How many sets of data will be displayed
     * */
    @Override
    public int getCount() {
        return 5;
    }

    /*
    * This is needed for optionsItemSelected in include bar,
    * So we can get Menu instantiated correctly, depending on what page of viewpager
    *  is being displayed
     */
    public Fragment getFragment(int index) {
        return fm.findFragmentByTag("android:switcher:" + vpID + ":" + index);
    }

    /**
     * Every fragment pushed to the viewpager
     * */
    @Override
    public Fragment getItem(int position) {

        BaseFragment fragment;

	    if(position == 0) {
            String displayType = "pro";
            String listenerType = "activity";

	        fragment = new DashboardFragment(displayType, listenerType);

	    } else {

            Bundle args = new Bundle();
            DashboardListTopicsFragment listTopicsFragment = new DashboardListTopicsFragment();
            String pageName = null;

            switch (position) {

                case 1:
                    pageName = "special";
                    break;
                case 2:
                    pageName = "category";
                    break;
                case 3:
                    pageName = "source";
                    break;
                case 4:
                    pageName = "province";
                    break;
            }

            args.putString("page", pageName);
            listTopicsFragment.setArguments(args);
            fragment = listTopicsFragment;
        }

        return fragment;
    }

    /**
     * Not clearing out all of the fragments, but only removing the *weak* ones
     * */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	if(position != 0) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();

            super.destroyItem(container, position, object);
        }

    }

}
