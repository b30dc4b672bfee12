/*
 * Shows a swipeable gallery of images given by URL, one PhotoFragment per page, with a page
 * counter, an optional title, description and comment count, and a share action. Callers fill the
 * URL list with addImageUrl and may register a PageListener before calling setupPager, which
 * builds the pager and its adapter from that list and reports page 0 to the listener. The pager's
 * change callback keeps currentIndex and the counter in step, and the share button reads
 * currentIndex to pick the URL it sends. showPage works only after setupPager, because the pager
 * is created there.
 */
package com.dalvenor.app.PhotoView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.base.BaseActivity;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

    private PhotoViewPager pager;

    /**
     * Backing list for the adapter, whose page count reads its size live, while the total label is
     * set only once in setupPager from the size at that moment.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    private TextView currentPageView;

    private TextView totalPageView;

    /**
     * Index of the selected page, 0 until the pager reports a selection; the share button uses it
     * to index imageUrls.
     */
    private int currentIndex;

    private String shareSubject;

    private String title;

    /**
     * Optional callback told of each selected page; set it before setupPager to also receive the
     * initial call for page 0.
     */
    private PageListener pageListener;

    Tracker tracker;

    final String screenName = "نمایش تصویر";

    /**
     * Sends a screen view hit, inflates the layout and caches the two counter views; the counters
     * stay empty and unset until setupPager fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Analytics
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Analytics finish

        setContentView(R.layout.photoview);

        super.onCreate(savedInstanceState);

        setupCloseButton();

        currentPageView = (TextView) findViewById(R.id.current_page);

        totalPageView = (TextView) findViewById(R.id.total_page);
    }

    /**
     * On a first launch onResume follows onCreate, so that start sends two screen view hits; each
     * later return to the foreground sends one more.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Analytics
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Analytics finish
    }

    private void setupCloseButton() {

        new ToolbarBuilder()
                .addAction(R.drawable.ic_action_close, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeScreen();
                    }
                });
    }

    private class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * With this empty override, fragments for pages scrolled away from are kept rather than
         * detached as the default FragmentPagerAdapter would do, so each visited image stays in
         * memory.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are intentionally not destroyed.
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position; the
         * URL at that position is passed under the "image" argument key.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            PhotoFragment fragment = new PhotoFragment();

            Bundle args = new Bundle();
            args.putString("image", imageUrls.get(position));

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }

    public void setListener(PageListener listener) {
        this.pageListener = listener;
    }

    public interface PageListener {
        void onPageSelected(int index);
    }

    /**
     * Shows the comment button and sets its text to the given <code>comment</code> and its typeface
     *
     * @param comment the comment count to show on the button
     */
    public void showComment(String comment) {
        TextView commentButton = (TextView) findViewById(R.id.comment_button);
        commentButton.setTypeface(fonts.defaultTypeface);
        commentButton.setText(NumberFormatter.format(comment));
        commentButton.setVisibility(View.VISIBLE);
    }

    public void addImageUrl(String url) {
        imageUrls.add(url);
    }

    /**
     * Needs setupPager to have run, as pager is null before it; the counter shows the 1-based
     * page, so index 2 displays 3.
     */
    public void showPage(int index) {
        pager.setCurrentItem(index);
        currentPageView.setText(NumberFormatter.format(index + 1));
    }

    public void setShareSubject(String string) {
        this.shareSubject = string;
    }

    public void showTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        this.title = title;
    }

    public void showDescription(String description) {
        TextView newsDescription = (TextView) findViewById(R.id.description);
        newsDescription.setText(description);
        newsDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the share button visible and wires it to send the URL of the page in view as plain
     * text through the system chooser.
     */
    public void setupShareButton() {
        ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String currentImageUrl = imageUrls.get(currentIndex);

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                // The subject extra is added only for a non-null, non-empty subject set through
                // setShareSubject.
                if (shareSubject != null && !shareSubject.equals(""))
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);

                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentImageUrl);

                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_image)));
            }
        });
    }

    /**
     * Call after all URLs are added and after onCreate, since it reads imageUrls for the total and
     * writes to the cached counter views.
     */
    public void setupPager() {
        // Adding the view pager to the ghost view.
        pager = new PhotoViewPager(this);
        // A ViewPager backed by a FragmentPagerAdapter needs a view id, which the adapter uses to
        // tag and find its fragments, so a fresh one is generated here.
        pager.setId(ScreenUtils.generateViewId());
        // Index 0 puts the pager first among the ghost view's children, so it is drawn beneath the
        // others.
        ghostView.addView(pager, 0);

        // With 5 URLs the label shows a slash followed by 5 as formatted by NumberFormatter.
        totalPageView.setText("/" + NumberFormatter.format(imageUrls.size()));
        totalPageView.setVisibility(View.VISIBLE);

        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so the share button sends the URL of this page.
                currentIndex = position;

                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }

                currentPageView.setText(NumberFormatter.format(position + 1));
            }
        });

        // ViewPager does not report its first page through onPageSelected, so the counter and the
        // listener are set for page 0 by hand here.
        currentPageView.setText(NumberFormatter.format(1));
        currentPageView.setVisibility(View.VISIBLE);

        if (pageListener != null) {
            pageListener.onPageSelected(0);
        }
    }
}
