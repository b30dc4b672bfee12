/*
 * Shows a full-screen list of ten native video ad views and reports screen views and ad
 * interactions to an analytics tracker. onCreate fetches the tracker first, sets the title, builds
 * the toolbar, creates the ad views and binds them to the list. Ad clicks, video starts and
 * finished videos each send an event labelled with the current screen title. A tap anywhere on a
 * row is forwarded to that row's call-to-action button.
 */
package com.dalvenor.app.NewsList;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.ParallaxScoldListView;
import com.dalvenor.app.Utilities.AdLoader;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.base.BaseActivity;

import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdCompletionListener;

import java.util.ArrayList;

public class InstallationAppActivity extends BaseActivity {
    public BaseActivity.ToolbarBuilder toolbarHelper;
    protected ParallaxScoldListView adList;
    public AdListAdapter adAdapter;

    Tracker tracker;

    String screenTitle = "پیشنهاد اپلیکیشن";
    private String adTitle;

    /**
     * loadAds assigns a new list to this field, so the adapter has to be created after that call
     * to receive the ten ads.
     */
    ArrayList<View> adViews=new ArrayList<>();

    private void setupAdList() {
        adList = (ParallaxScoldListView) findViewById(R.id.news_list);
        RelativeLayout footerLayout = new RelativeLayout(this);
        // The footer is an empty 48dp row below the last ad.
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(48.0F)));
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Must run before the adapter is built: loadAds replaces adViews, and an adapter made
        // earlier would keep the initial empty list.
        loadAds();
        adAdapter = new AdListAdapter(adViews);
        adList.addFooterView(footerLayout);
        adList.setFooterDividersEnabled(false);
        adList.setAdapter(adAdapter);
        adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a call-to-action button, such as the blank footer, ignore the tap.
                Button cta = (Button) view.findViewById(R.id.tapsell_nativead_cta);
                if (cta != null)
                    cta.callOnClick();
            }
        });
    }

    /**
     * All ten ads share one set of three analytics callbacks. Each callback reads screenTitle when
     * it fires, so it reports the title in effect at that moment.
     */
    private void loadAds(){
        View.OnClickListener adClickCallBack=new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("V4").setAction("On Banner Click").setLabel(screenTitle).build());
            }
        };
        View.OnClickListener videoStartCallBack=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("V4").setAction("On Video Click").setLabel(screenTitle).build());
            }
        };

        TapsellNativeVideoAdCompletionListener videoCompleteCallBack=new TapsellNativeVideoAdCompletionListener() {
            @Override
            public void onAdShowFinished(String zoneId) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("V4").setAction("On Ad Show Finished").setLabel(screenTitle).build());
            }
        };
        adViews=new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ViewGroup ad= AdLoader.createNativeAd(this, "YOUR_AD_ID_1", "YOUR_AD_ID_2",adClickCallBack,videoStartCallBack,videoCompleteCallBack);
            adViews.add(ad);
        }
    }

    private void setupToolbar() {

        toolbarHelper = new BaseActivity.ToolbarBuilder();
        // Reads adTitle, so setAdTitle must be called first. With onCreate's call, the title stays
        // the initial screenTitle value.
        screenTitle = adTitle;
        toolbarHelper.setTitle(this.adTitle);
        tracker.setScreenName(screenTitle);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        toolbarHelper.setCloseButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    void showAdList() {
        adList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded toolbar. Only a press on a collapsed toolbar leaves the
        // screen.
        if (toolbarHelper.isExpanded()) {
            toolbarHelper.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before anything else because setupToolbar sends a screen view through it.
        tracker = ((MainApplication) getApplication()).getTracker();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tapsell_activity);
        setAdTitle(screenTitle);
        setupToolbar();
        setupAdList();
        showAdList();
    }

    @Override
    protected void onDestroy() {
        // Detaches the ad adapter from the list before teardown.
        adList.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view each time the screen returns to the foreground. This is in addition
        // to the one setupToolbar sends on creation.
        tracker.setScreenName(screenTitle);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
