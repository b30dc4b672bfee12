/*
 * Downloads up to 100 news details, starting from a list given by the intent extras. onCreate
 * copies the extras into listParams, sizes the window and wires the cancel and start buttons.
 * loadPage requests one list page through PageResponseCallback. loadNextItem takes ids from the
 * head of pendingIds, using the cached detail or requesting it, and showItem counts each item and
 * moves on to the next. When the queue is empty or the count reaches 100, showDownloadComplete
 * turns the start button into a start-reading button.
 */
package com.dalvenor.app.NewsList;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Common.CacheKeys;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.text.Localizer;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadNewsActivity extends BaseActivity {
    TextView messageView;
    ProgressBar progressBar;
    TextView currentProgressView;
    TextView totalProgressView;
    Button startDownloadButton;
    private Button cancelButton;

    private String newsTitle;
    private String sectionTitle;
    private String newsId;
    private String sort;
    private String section;
    private String listType;

    Map<String, String> listParams;
    private Map<String, String> detailParams = new HashMap<String, String>();

    /**
     * Drives both the progress bar and the counter text; showItem stops once it reaches 100.
     */
    int downloadedCount;
    /**
     * Starts at 1 and is only shown in the status message here.
     */
    int page;
    /**
     * Works as a first-in, first-out queue: loadNextItem always removes index 0.
     */
    ArrayList<String> pendingIds;
    boolean destroyed;

    /**
     * Sets the starting state when the activity is constructed, before onCreate runs.
     */
    public DownloadNewsActivity(){
        this.destroyed = false;
        this.downloadedCount = 0;
        this.page = 1;
        this.pendingIds = new ArrayList<String>();
        this.listParams = new HashMap<String, String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_news);

        Bundle extras = getIntent().getExtras();
        this.newsTitle = extras.getString("title");
        this.newsId = extras.getString("id");
        this.sort = extras.getString("sort");
        this.section = extras.getString("section");
        this.sectionTitle = extras.getString("sectionTitle");
        this.listType = extras.getString("listType");

        this.listParams.put("id", newsId);
        this.listParams.put("sort", sort);
        this.listParams.put("section", section);
        this.listParams.put("listType", listType);

        // Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 6 / 7 = 925 pixels, rounded
        // down; the height wraps the content.
        getWindow().setLayout(AppUtils.getScreenWidth(this) * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        this.messageView = (TextView) findViewById(R.id.message);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.currentProgressView = (TextView) findViewById(R.id.current_progress);
        this.currentProgressView.setText(Localizer.localize("0"));
        this.totalProgressView = (TextView) findViewById(R.id.total_progress);
        // The total is fixed at 100, matching the limit that showItem enforces.
        this.totalProgressView.setText(Localizer.localize("/100"));

        // Precondition: the "sectionTitle" extra must be present, since equals on null throws; an
        // empty value shows the news title alone.
        if (this.sectionTitle.equals("")) {
            this.messageView.setText(this.newsTitle);
        } else {
            this.messageView.setText(this.newsTitle + " - " + this.sectionTitle);
        }

        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.cancelButton.setTypeface(style.typeface);
        this.cancelButton.setText(style.format("انصراف"));
        this.cancelButton.setOnClickListener(new DownloadCancelClickListener(this));

        this.startDownloadButton = (Button) findViewById(R.id.start_download);
        this.startDownloadButton.setTypeface(style.typeface);
        this.startDownloadButton.setText(style.format("شروع دانلود"));
        this.startDownloadButton.setOnClickListener(new StartDownloadClickListener(this));
    }

    final void loadPage() {
        // With no connection it shows the message and returns without a request, leaving page and
        // the queue unchanged.
        if (!AppUtils.isConnected(this)) {
            this.messageView.setText(getString(R.string.no_connection_full));
            return;
        }

        this.messageView.setText(Localizer.localize("دریافت صفحه " + " " + this.page + " " + " \"" + this.newsTitle + "\""));
        // Path is "get/list/<listType>/<id>", and the same four values also go as listParams.
        api.request("get/list/" + this.listType + "/" + this.newsId, this.listParams, new PageResponseCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    final void loadNextItem() {
        if (this.pendingIds.size() > 0) {
            String newsId = this.pendingIds.remove(0);

            // Use the cached detail when present, otherwise fetch it
            Type type = new NewsItemTypeToken(this).getType();
            // Looks up the detail under its per-id cache key; a non-null result is cast to
            // NewsItem below.
            Object cachedItem = MainApplication.getCache().get(CacheKeys.detailKey(newsId), NewsItem.class, type);

            if (cachedItem == null) {
                // detailParams is one shared map, so each request overwrites the same two keys
                // rather than adding new ones.
                this.detailParams.put("id", newsId);
                this.detailParams.put("tg", "yes");
                api.request("get/detail/" + newsId, this.detailParams, new DetailResponseCallback(this, newsId));
            } else {
                // A cache hit calls showItem at once, which calls loadNextItem again, so a run of
                // cached items is handled by nested calls rather than by waiting for callbacks.
                showItem((NewsItem) cachedItem);
            }
        } else {
            // An empty queue ends the download even when fewer than 100 items were counted.
            showDownloadComplete();
        }
    }

    /**
     * Each item adds one to the count before the check: at 99 it becomes 100, and
     * showDownloadComplete runs instead of loading another item.
     */
    final void showItem(NewsItem item) {
        this.downloadedCount++;
        this.progressBar.setProgress(this.downloadedCount);
        this.currentProgressView.setText(Localizer.localize(this.downloadedCount));
        this.messageView.setText(item.getSummary());
        if (this.downloadedCount < 100) {
            loadNextItem();
        } else {
            showDownloadComplete();
        }
    }

    /**
     * Final state: cancel is hidden and the start button is reused with new text and a listener
     * that starts reading.
     */
    private void showDownloadComplete() {
        this.messageView.setText("دریافت اخبار به اتمام رسید!");
        this.cancelButton.setVisibility(View.GONE);
        this.startDownloadButton.setVisibility(View.VISIBLE);
        this.startDownloadButton.setText("شروع مطالعه");
        this.startDownloadButton.setOnClickListener(new StartReadingClickListener(this));
    }
}
