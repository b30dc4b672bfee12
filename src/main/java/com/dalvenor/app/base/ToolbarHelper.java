/*
 * Gives each newer screen a builder for the custom view in its ActionBar: it finds the title, the
 * home button and the single action button inside that view and sets their text, icons and click
 * listeners. The builder captures the custom view when it is constructed, so it must be made after
 * the screen has set its custom view, which BaseActivity does in onCreate. setMenuFragment adds a
 * hidden full-screen panel holding a fragment and lets a tap on the title toggle it; isExpanded
 * and collapse act on that panel.
 */
package com.dalvenor.app.base;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalvenor.app.R;

/** The newer screens' title bar, set up through its ToolbarBuilder. */
public class ToolbarHelper extends SherlockFragmentActivity {

    /**
     * Sets up the screen's title bar: its title, a close button, one action button, and a menu
     * panel over the screen that holds a fragment and opens and closes with a tap on the title.
     */
    public class ToolbarBuilder {
        /**
         * Needs an ActionBar whose custom view is already set when the builder is constructed.
         */
        private final View bar = getSupportActionBar().getCustomView();
        private View menu;

        public void setTitle(String title) {
            ((TextView) bar.findViewById(R.id.actionbar_title)).setText(title);
        }

        /**
         * setNavigationButton, addButton and setLeftButton all route here, so they share one home
         * button and the last call's icon and listener replace earlier ones.
         */
        public void setCloseButton(int icon, View.OnClickListener listener) {
            ImageView button = (ImageView) bar.findViewById(R.id.actionbar_home);
            button.setImageResource(icon);
            button.setOnClickListener(listener);
        }

        public void setNavigationButton(int icon, View.OnClickListener listener) {
            setCloseButton(icon, listener);
        }

        public void addButton(int icon, View.OnClickListener listener) {
            setCloseButton(icon, listener);
        }

        public void setLeftButton(int icon, View.OnClickListener listener) {
            setCloseButton(icon, listener);
        }

        /**
         * Right and archive buttons share the one action button with addAction, so the last call
         * wins.
         */
        public void setRightButton(int icon, View.OnClickListener listener) {
            addAction(icon, listener);
        }

        public void setArchiveButton(int icon, View.OnClickListener listener) {
            addAction(icon, listener);
        }

        public void setActionIcon(int icon) {
            ImageView action = (ImageView) bar.findViewById(R.id.actionbar_action);
            action.setImageResource(icon);
            action.setVisibility(View.VISIBLE);
        }

        public void setActionListener(View.OnClickListener listener) {
            bar.findViewById(R.id.actionbar_action).setOnClickListener(listener);
        }

        /**
         * Returns the builder so the action can be set in a chain of calls.
         */
        public ToolbarBuilder addAction(int icon, View.OnClickListener listener) {
            setActionIcon(icon);
            setActionListener(listener);
            return this;
        }

        public void setMenuFragment(Fragment fragment) {
            // Each call builds a new panel, and menu keeps only the newest one.
            menu = new FrameLayout(ToolbarHelper.this);
            menu.setId(R.id.toolbar_menu);
            menu.setBackgroundColor(Color.WHITE);
            menu.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).addView(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The fragment is placed by the panel's id, so the panel must already be in the view
            // hierarchy; commit carries the transaction out later on the main thread.
            getSupportFragmentManager().beginTransaction().add(R.id.toolbar_menu, fragment).commit();
            bar.findViewById(R.id.actionbar_title_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visible becomes gone and gone becomes visible.
                    menu.setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
                }
            });
        }

        public boolean isExpanded() {
            // False until setMenuFragment has created a panel.
            return menu != null && menu.getVisibility() == View.VISIBLE;
        }

        public void collapse() {
            if (menu != null)
                menu.setVisibility(View.GONE);
        }
    }
}
