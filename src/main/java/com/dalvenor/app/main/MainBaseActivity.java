/*
 * Hosts the app's screens as one activity that switches between a dashboard, a news list, a news
 * detail pager and a static content frame by showing and hiding layout wrappers. setMode is the
 * hub: each switch method records the page title, calls setMode, then replaces a fragment. setMode
 * keeps a stack of visited mode names that backInStack pops and backToHome resets. On tablet,
 * switchToNews uses the "dual" mode that shows list and detail side by side, and the detail pager
 * is reused while it exists. The detail pager reports page changes back here to update the
 * counter, list selection, read flags and sliding menu touch mode.
 */
package com.dalvenor.app.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.news_detail.NewsDetailAdapter;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.skeleton.BaseSlidingFragmentActivity;
import com.dalvenor.app.utilities.Api;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MainBaseActivity extends BaseSlidingFragmentActivity  {

    public ViewPager mPager;
    public FrameLayout newsListWrapper;
    public LinearLayout dashboardWrapper;
    public LinearLayout newsDetailWrapper;
    public LinearLayout newsWrapper;
    /**
     * Current mode name ("dashboard", "list", "detail", "content" or "dual"); null until the first
     * setMode call or after backToHome, which makes the next setMode start a fresh stack.
     */
    public String mode;
    /**
     * True only until the first setMode call finishes, so the action bar slide-back animation is
     * skipped on the first switch.
     */
    public boolean initial = true;
    public TextView subTitleTextView;
    public LinearLayout subSubTitleWrapper;
    public LinearLayout titleWrapper;
    /**
     * The list shown in the detail pager and the selected index; both are cleared when leaving to
     * the list or the dashboard.
     */
    public ArrayList<HashMap<String, String>> newsDetailListData;
    public int newsDetailPosition;
    /**
     * History of mode names, newest last, kept by setMode and popped by backInStack; consecutive
     * duplicates are not pushed.
     */
    public ArrayList<String> stack = new ArrayList<String>();
    public NewsDetailAdapter newsDetailAdapter;
    public FrameLayout contentFrame;
    /**
     * Subtitles restored by setMode when returning to the list or content mode.
     */
    public String newsListTitle;
    public String contentTitle;
    /**
     * Reset whenever a mode other than dashboard is set.
     */
    public boolean doubleBackToExitPressedOnce = false;

    // Subtitles of the dashboard pages, by page position
    final String[] fragmentTitles = new String[] {"پیشخوان", "صفحات ویژه", "موضوعات", "منابع", "استان ها"};

    FragmentManager supportFragmentManager;

    public FlagHandler flagHandler;
    public Api api;
    public DashboardHandler dashboardHandler;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById lookups below, or they return null.
        setContentView(R.layout.main);

        /**
         *  For both tablet and mobile versions
         * */
        dashboardWrapper = (LinearLayout) findViewById(R.id.dashboard_wrapper);
        newsDetailWrapper = (LinearLayout) findViewById(R.id.news_detail_wrapper);
        newsListWrapper = (FrameLayout) findViewById(R.id.news_list_wrapper);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        subSubTitleWrapper = (LinearLayout) findViewById(R.id.actionbar_subsubtitle);
        subTitleTextView = (TextView) findViewById(R.id.actionbar_subtitle);
        titleWrapper = (LinearLayout) findViewById(R.id.actionbar_title_wrapper);
        /**
         *  Only for tablet
         * */
        if(common.isInTablet()) {
            // On phone newsWrapper stays null, which is why setMode null-checks each wrapper
            // before hiding it.
            newsWrapper = (LinearLayout) findViewById(R.id.news_wrapper);
        }
        supportFragmentManager = getSupportFragmentManager();
        flagHandler = new FlagHandler(this);
        api = new Api(this);
        dashboardHandler = new DashboardHandler(this);
    }

    /*
    * This method is used to simply switch the fragments for static pages.
    * The purpose is to make sure, the system is aware of the switch, and we can reverse it back easily.
    * See also backToHome().
     */
    public void switchContent(Fragment fragment, String title) {
        contentTitle = title;
        setPageSubTitle(title);
        // setMode runs before the transaction so the content frame is visible and on the stack
        // when the fragment is swapped in.
        setMode("content");

        // Tag "content" and a back-stack entry named by the title let the fragment manager reverse
        // this replacement.
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fragment_anim_in, R.anim.fragment_anim_out).replace(R.id.content_frame, fragment,"content").addToBackStack(title).commit();
        getSlidingMenu().showAbove(true);
    }
    /*
    * Recover that back in stack mechanism
    * See also switchContent()
    * */
    public void backToHome() {
        // A new empty stack plus a null mode make setMode push "dashboard" as the only entry.
        stack = new ArrayList<String>();
        mode = null;
        setMode("dashboard");
    }

    public void backInStack() {
        // Precondition: the stack needs at least two entries, because after popping the top one
        // the new top is read. Example: [dashboard, list, detail] pops detail, fades out the
        // detail wrapper, then setMode("list"); since "list" is already on top, it is not pushed
        // again.
        String toRemoveStack = stack.get(stack.size()-1);
        stack.remove(stack.size()-1);

        View outgoingView = getModeView(toRemoveStack);
        common.fadeOut(outgoingView);

        String lastStack = stack.get(stack.size()-1);
        setMode(lastStack);
    }

    public View getModeView(String mode) {
        // Maps a mode name to its wrapper view; "dual" and any unknown name give null, so setMode
        // handles dual by fading in the list and detail views itself.
        return mode.equals("dashboard") ? dashboardWrapper :
            (mode.equals("list") ? newsListWrapper :
            (mode.equals("detail") ? newsDetailWrapper :
            (mode.equals("content") ? contentFrame :
            null)));
    }

    /**
     * Changes dashboard, content, news-list and news-detail views
     * i.e. shows / hides the layouts
     **/
    private View cView;
    public void setMode(String mode) {

        getSupportActionBar().show();

        if(!mode.equals("dashboard")) {
            // Leaving the dashboard resets the double-back-to-exit flag.
            doubleBackToExitPressedOnce = false;
        }
        // Push rule: push on the first call, or when the mode changes and differs from the top of
        // the stack. Example: stack [dashboard], mode dashboard, setMode("list") gives [dashboard,
        // list]; calling setMode("list") again adds nothing.
        if(this.mode == null) {
            stack.add(mode);
        } else if(!this.mode.equals(mode)){

            String lastStack = stack.get(stack.size()-1);
            if(!lastStack.equals(mode)) {

                stack.add(mode);
            }
        }

        // Hide them all, we show those that need to be shown later
        if(dashboardWrapper != null) {
            dashboardWrapper.setVisibility(View.GONE);
        }
        if(newsDetailWrapper != null) {
            newsDetailWrapper.setVisibility(View.GONE);
        }
        if(contentFrame != null) {
            contentFrame.setVisibility(View.GONE);
        }
        if(newsListWrapper != null) {
            newsListWrapper.setVisibility(View.GONE);
        }
        if(newsWrapper != null) {
            newsWrapper.setVisibility(View.GONE);
        }
        // On tablet the news wrapper was just hidden above and is made visible again, so only its
        // children are switched.
        if(common.isInTablet()) {
            LinearLayout mainWrapper = (LinearLayout) findViewById(R.id.news_wrapper);
            mainWrapper.setVisibility(View.VISIBLE);
        }

        if(mode.equals("dual")) {
            common.fadeIn(getModeView("list"));
            common.fadeIn(getModeView("detail"));
        } else {
            common.fadeIn(getModeView(mode));
        }

        // Stored only after the stack check above, which compares the new mode with the previous
        // one.
        this.mode = mode;

        /**
         * Below this line is basically for actionbar standpoint, pretty much unrelated to the above
         */
        ImageView titleTypo = (ImageView) findViewById(R.id.actionbar_dalvenor);
        // Detail mode slides the title out and enlarges the subtitle; fill-after keeps them in
        // their end state until another mode reverses it.
        if(mode.equals("detail")) {
            setPageSubTitle(newsListTitle);
            subSubTitleWrapper.setVisibility(View.VISIBLE);

            titleTypo.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.actionbar_slide_out_up);
            titleTypo.startAnimation(anim);
            anim.setFillAfter(true);
            titleWrapper.startAnimation(anim);

            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.actionbar_subtitle_scale_200);
            anim1.setFillAfter(true);
            subTitleTextView.startAnimation(anim1);

            subTitleTextView.setTextColor(Color.parseColor("#ffffff"));

        } else if(!initial) {

            // Only slide the title back in if it was slid out before
            Animation showing = titleTypo.getAnimation();
            // An attached animation means the title was slid out by detail mode, so it is slid
            // back in and the subtitle restored.
            if(showing != null) {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.actionbar_slide_out_in);
                titleTypo.startAnimation(anim);
                anim.setFillAfter(true);
                titleWrapper.startAnimation(anim);

                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.actionbar_subtitle_scale_000);
                anim1.setFillAfter(true);
                subTitleTextView.startAnimation(anim1);

                titleTypo.clearAnimation();

                subTitleTextView.setTextColor(Color.parseColor("#dbdbdb"));
            }

        }
        if(mode.equals("content")) {
            setPageSubTitle(contentTitle);
        }
        if(mode.equals("list")) {
            setPageSubTitle(newsListTitle);
            //this shouldnt  be executed in tablet

            if(this.newsDetailAdapter != null) {
                // Returning to the list discards the detail adapter and pager so the next
                // switchToNewsDetail builds new ones.
                this.newsDetailAdapter.data = null;
                this.newsDetailAdapter.notifyDataSetChanged();
                this.newsDetailAdapter = null;
            }
            if(newsDetailPager != null) {
                this.newsDetailPager.setAdapter(null);
                this.newsDetailPager = null;
            }

            this.newsDetailListData = null;

            newsDetailWrapper.removeAllViews();
        }
        // Runs only once mPager has been set; the subtitle comes from fragmentTitles by page, for
        // example page 2 uses the third title.
        if(mode.equals("dashboard") && mPager != null) {
            setPageSubTitle(fragmentTitles[mPager.getCurrentItem()]);

            // The list fragment added with tag "list" is removed and both list and detail wrappers
            // are emptied when going back to the dashboard.
            NewsListFragment newsList = (NewsListFragment) supportFragmentManager.findFragmentByTag("list");
            if(newsList != null) {
                FragmentTransaction trans = supportFragmentManager.beginTransaction();
                trans.remove(newsList);
                trans.commit();
            }
            if(this.newsDetailAdapter != null) {
                this.newsDetailAdapter.data = null;
                this.newsDetailAdapter.notifyDataSetChanged();
                this.newsDetailAdapter = null;
            }
            if(newsDetailPager != null) {
                this.newsDetailPager.setAdapter(null);
                this.newsDetailPager = null;
            }
            newsDetailWrapper.removeAllViews();

            this.newsDetailListData = null;
            newsListWrapper.removeAllViews();
        }
        initial = false;
        // Rebuilds the options menu for the new mode.
        invalidateOptionsMenu();


    }

    /*
    * For those times that the news list is going to be in the context, like when clicking on a topic
    */
    public void switchToNews(Fragment fragment) {
        switchToNews(fragment, null, false);
    }
    public void switchToNews(Fragment fragment, String title) {
        switchToNews(fragment, title, false);
    }
    /**
     * Tablet always goes to dual mode and ignores justRecreate; phone goes to the list-only mode.
     */
    public void switchToNews(Fragment fragment, String title, boolean justRecreate) {
        if(common.isInTablet()) {
            switchToDual(fragment, title);
        } else {
            switchToNewsList(fragment, title, justRecreate);
        }
    }

    // Only used on tablet
    public void switchToDual(Fragment fragment, String title) {
        setMode("dual");
        // Nulling the pager makes the next switchToNewsDetail on tablet build a new pager for the
        // new list.
        newsDetailPager = null;
        newsDetailWrapper.setVisibility(View.GONE);
        setPageSubTitle(title);
        newsListTitle = title;

        supportFragmentManager.beginTransaction().replace(R.id.news_list_wrapper, fragment, "list").addToBackStack(title).commit();

        getSlidingMenu().showAbove(true);
    }

    public void switchToNewsList(Fragment fragment) {
        switchToNewsList(fragment, null, false);
    }
    public void switchToNewsList(Fragment fragment, String title) {
        switchToNewsList(fragment, title, false);
    }
    public void switchToNewsList(Fragment fragment, String title, boolean justRecreate) {

        // With justRecreate the mode, subtitle and stored title are left alone and only the list
        // fragment is replaced.
        if(!justRecreate) {
            setMode("list");
            setPageSubTitle(title);
            newsListTitle = title;
        }

        supportFragmentManager.beginTransaction().replace(R.id.news_list_wrapper, fragment, "list").addToBackStack(title).commit();

        getSlidingMenu().showAbove(true);
    }

    /*
    * Try and reset the news detail stats, connected to View Pager.
    * Only works if in mode, dual
     */
    public void clearNewsDetail() {
        // Forces the next switchToNewsDetail on tablet to rebuild the pager.
        newsDetailPager = null;
    }

    /*
    * Shows the news detail pager for the given list, opened at the given position.
    * On tablet the pager is only rebuilt when there is none yet.
    */
    private ViewPager newsDetailPager;
    private String newsDetailTitle;
    public void switchToNewsDetail(final ArrayList<HashMap<String, String>> listData, int position) {
        newsDetailListData = listData;
        newsDetailPosition = position;

        // Margin touch mode is set first; the switch at the end widens it to fullscreen when the
        // first item is shown.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        if(!common.isInTablet()) {
            setMode("detail");
        } else {
            newsDetailWrapper.setVisibility(View.VISIBLE);
        }

        // Phone rebuilds the pager on every call; tablet only when none exists, otherwise it just
        // moves the existing pager.
        if(!common.isInTablet() || ( common.isInTablet() && newsDetailPager == null)) {

            newsDetailWrapper.removeAllViews();

            Date date = new Date();
            int nowTimeSec = (int) TimeUnit.MILLISECONDS.toSeconds(date.getTime());
            // The view id comes from the current time in seconds plus a hash of "VP", and the same
            // id is passed to the adapter and set on the pager.
            int vpID = nowTimeSec + "VP".hashCode();

            newsDetailAdapter = new NewsDetailAdapter(getSupportFragmentManager(), listData, vpID);
            updateTotalCount(String.valueOf(listData.size()));

            LinearLayout linearLayout = new LinearLayout(this);
            newsDetailPager = new ViewPager(this);
            newsDetailPager.setId(vpID);
            newsDetailPager.setAdapter(newsDetailAdapter);
            newsDetailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {


                    // Swipes update the position, counter, list selection and read flags just as
                    // the initial selection below does.
                    newsDetailPosition = position;
                    setCurrentNews(position);

                    HashMap<String, String> item = listData.get(position);
                    flagRead(item.get("id"));

                    common.read(item.get("id"));

                    // Sliding menu can only be dragged open from the first item
                    switch(position) {
                        // Fullscreen dragging of the sliding menu is allowed only on the first
                        // item; on later items margin mode leaves horizontal swipes to the pager.
                        case 0:
                            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                            break;
                        default:
                            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });

            linearLayout.addView(newsDetailPager);
            newsDetailWrapper.addView(linearLayout);
        }

        // Runs both for a new pager and a reused one, so the requested position is always selected
        // and marked read.
        newsDetailPager.setCurrentItem(position, true);
        newsDetailPosition = position;

        HashMap<String, String> item = listData.get(position);
        flagRead(item.get("id"));

        common.read(item.get("id"));

        setCurrentNews(position);
        switch(position) {
            case 0:
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                break;
            default:
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                break;
        }
    }

    /**
     * Updates the current news counter in the action bar
     * and keeps the news list selection in sync with it
     * */
    public void setCurrentNews(int position) {
        TextView viewById = (TextView) findViewById(R.id.news_current);
        // The counter is one-based, so position 0 shows "1".
        viewById.setText(String.valueOf(position + 1));

        NewsListFragment newsList = (NewsListFragment) supportFragmentManager.findFragmentByTag("list");
        // The list row used is position + 1, so detail item 0 selects row 1; tablet also checks
        // the row to highlight it.
        if(newsList.lv != null) {
            newsList.lv.requestFocusFromTouch();


            if(common.isInTablet()) {
                newsList.lv.setItemChecked(position + 1, true);
                newsList.lv.setSelection(position + 1);
            } else {
                newsList.lv.setSelection(position + 1);
            }

        }
        if(newsList.adapter != null) {
            // Refreshes the list rows after the selection change.
            newsList.adapter.notifyDataSetChanged();
        }


    }
    public void updateTotalCount(String count) {
        TextView viewById = (TextView) findViewById(R.id.news_total);
        viewById.setText(count);
    }
    public void flagRead(String nid) {
        // Only items flagged read-later and still unread are marked read and reduce the badge by
        // one.
        if(flagHandler.isFlagedAndUnread(nid, FlagHandler.READITLATER_FLAG)) {
            flagHandler.read(nid, FlagHandler.READITLATER_FLAG);
            flagHandler.badgeDecrement(1);
        }
    }

}
