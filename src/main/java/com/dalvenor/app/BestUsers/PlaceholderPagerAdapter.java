/*
 * Gives a view pager an adapter with no pages: getCount is zero, and a page matches a view only
 * when both are the same object.
 */
package com.dalvenor.app.BestUsers;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/** The empty pager shown until the categories arrive. */
class PlaceholderPagerAdapter extends PagerAdapter {

    PlaceholderPagerAdapter(BestUsersActivity activity, FragmentManager fm) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
