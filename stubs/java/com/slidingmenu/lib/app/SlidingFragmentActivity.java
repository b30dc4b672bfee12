// Stand-in for SlidingMenu's ActionBarSherlock-integrated SlidingFragmentActivity, which no
// registry serves: the activity's content goes into the menu's above view and
// setBehindContentView fills the behind view. Written from the app's callers only.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.getAboveFrame().removeAllViews();
        getLayoutInflater().inflate(layoutResID, slidingMenu.getAboveFrame(), true);
        attach();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.getAboveFrame().removeAllViews();
        slidingMenu.getAboveFrame().addView(view, params);
        attach();
    }

    /**
     * Attaches the menu on whichever content call comes first and never checks that both the above
     * and behind content were set. The library's SlidingFragmentActivity instead throws
     * IllegalStateException after onCreate when either setContentView or setBehindContentView was
     * not called.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.getBehindFrame().removeAllViews();
        getLayoutInflater().inflate(layoutResID, slidingMenu.getBehindFrame(), true);
        attach();
    }
}
