/*
 * Shows one news item: header text comes from intent extras, and the body is fetched on a
 * background task, either from the API or from a saved cache file. The body is placed into an HTML
 * asset template and shown in a WebView. prepareNewsDetail fills shared fields (db, params,
 * settings, actionBar, newsIdValue), and the loader, action bar actions, favourite listener and
 * JavaScript bridge all read these fields, so it must run before any of them. After a successful
 * load the loader adds share and save actions and records the timestamp that favouriting and
 * saving need.
 */
package com.dalvenor.app.news_detail;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.app.R;
import com.dalvenor.app.activities.BaseActivity;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.markupartist.android.widget.ActionBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * News Detail Activity
 * Show news information in this activity.
 */

public class NewsDetailActivity extends BaseActivity {
    Api api;
    SharedPreferences settings;
    /**
     * Request parameters for the detail page. The same map is used to derive the cache file name,
     * so saving and loading find the same file.
     */
    Map<String, String> params = new HashMap<String, String>();
    /**
     * Raw response text, written by the loader's background step and later passed to db.save.
     */
    String xml;
    String newsTitleValue;
    String newsTimeValue;
    /**
     * Only set after a successful load. Until then the favourite button cannot add this item.
     */
    String newsTimestampValue;
    String newsTaxonomyNameValue;
    String newsIdValue;
    String newsBodyValue;
    TextView pageTitle;
    NoZoomControlWebView newsDetailWebView;
    DatabaseHandler db = null;
    /**
     * True only when setup was called directly from AdsDetailActivity. It stops the loader from
     * adding share and save actions.
     */
    Boolean inAds = false;
    ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);

        prepareNewsDetail();
    }

    public void prepareNewsDetail() {
        // Finds which class called this method by walking the current thread's stack. The caller's
        // frame follows this method's own frame.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // this method's own frame; the frames after it are its caller and the caller's caller
        int own = 0;
        while (!stackTraceElements[own].getMethodName().equals("prepareNewsDetail")) own++;

        // A direct call from AdsDetailActivity.onCreate, made after that activity has set its own
        // layout.
        if (
                stackTraceElements[own + 1].getClassName().equals("com.dalvenor.app.news_detail.AdsDetailActivity")
        ) {
            inAds = true;
        }

        // Setup runs for a plain news screen, where NewsDetailActivity.onCreate is the caller and
        // something other than the ads subclass called it. It also runs for a direct call from the
        // ads subclass. It is skipped when the ads subclass's super.onCreate reaches here, so the
        // views are bound only once, to the final layout.
        if (
                (
                        stackTraceElements[own + 1].getClassName().equals("com.dalvenor.app.news_detail.NewsDetailActivity") &&
                        !stackTraceElements[own + 2].getClassName().equals("com.dalvenor.app.news_detail.AdsDetailActivity")
                ) ||
                stackTraceElements[own + 1].getClassName().equals("com.dalvenor.app.news_detail.AdsDetailActivity")
        ) {
            settings = getSharedPreferences("dalvenor", Context.MODE_PRIVATE);
            db       = new DatabaseHandler(this);
            actionBar = (ActionBar)findViewById(R.id.actionbar);
            actionBar.setTitle(Utilities.reshape(getString(R.string.app_name_farsi)));
            actionBar.addAction(new BackAction());
            actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_title_home_default));
            pageTitle = (TextView) actionBar.findViewById(R.id.actionbar_title);
            pageTitle.setTypeface(Utilities.getFont(this, "yekan"));

            // The id extra must be an integer string, because Integer.valueOf parses it in several
            // later steps.
            Bundle extras         = getIntent().getExtras();
            newsIdValue           = extras.getString("id");
            newsTitleValue        = extras.getString("title");
            newsTimeValue         = extras.getString("time");
            newsTaxonomyNameValue = extras.getString("taxonomy_name");
            api = new Api(this);

            // Requests the "detail" page for this id. The loader sends this request, and
            // SaveAction uses the same values to build the cache file name.
            params.put("page", "detail");
            params.put("id", newsIdValue);

            Typeface faceYekan = Utilities.getFont(this, "yekan");
            TextView newsTitle = (TextView) findViewById(R.id.news_detail_title);
            TextView newsTime = (TextView) findViewById(R.id.news_detail_time);
            TextView newsTaxonomyName = (TextView) findViewById(R.id.news_detail_taxonomy_name);
            final ImageView news_fav = (ImageView) findViewById(R.id.news_detail_fav);

            newsTitle.setText(newsTitleValue);
            newsTitle.setTypeface(faceYekan);
            newsTime.setText(newsTimeValue);
            newsTime.setTypeface(faceYekan);
            newsTaxonomyName.setText(newsTaxonomyNameValue);
            newsTaxonomyName.setTypeface(faceYekan);

            newsDetailWebView = (NoZoomControlWebView) findViewById(R.id.web_view);
            // File access is disabled, but JavaScript is enabled so the template's script can call
            // the bridge registered below.
            newsDetailWebView.getSettings().setAllowFileAccess(false);
            newsDetailWebView.getSettings().setBuiltInZoomControls(true);
            newsDetailWebView.getSettings().setJavaScriptEnabled(true);
            newsDetailWebView.getSettings().setAppCacheEnabled(false);

            // Page script reaches the JavaScriptInterface methods under the global name "android".
            newsDetailWebView.addJavascriptInterface(new JavaScriptInterface(this), "android");
            news_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the favourite state. Removing always works, but adding needs the
                    // timestamp that only a successful load provides, so a tap before then does
                    // nothing.
                    if (db.isFav(Integer.valueOf(newsIdValue))) {
                        db.delFav(NewsDetailActivity.this, Integer.valueOf(newsIdValue));
                        Utilities.faveToggle(NewsDetailActivity.this, news_fav, false);
                    } else if (newsTimestampValue != null) {
                        db.setFav(NewsDetailActivity.this, Integer.valueOf(newsIdValue), newsTitleValue, Integer.valueOf(newsTimestampValue), newsTaxonomyNameValue);
                        Utilities.faveToggle(NewsDetailActivity.this, news_fav, true);
                    }
                }
            });

            // Fave on startup
            if (db.isFav(Integer.valueOf(newsIdValue))) {
                Utilities.faveToggle(this, news_fav, true);
            } else {
                Utilities.faveToggle(this, news_fav, false);
            }

            // Starts the background fetch. Its result fills the web view and the action bar.
            new NewsDetailLoader("").execute();
        }
    }

    /**
     * Shares a plain-text summary of the item through the system chooser. It is only added to the
     * action bar after a successful load, so the body has been set by then.
     */
    private class ShareAction implements ActionBar.Action {

        @Override
        public int getDrawable() {
            return R.drawable.ic_title_share_default;
        }

        @Override
        public void performAction(View view) {
            Intent sendIntent;
            String text = "";

            // Builds the message from source name, publish time, title, the body with HTML tags
            // stripped, a divider and fixed footer lines. The whole text is reshaped before
            // sending.
            text += " \u0645\u0646\u0628\u0639 : " + newsTaxonomyNameValue + "\n"
                  + " \u062a\u0627\u0631\u06cc\u062e \u0627\u0646\u062a\u0634\u0627\u0631 : " + newsTimeValue + "\n"
                  + newsTitleValue + "\n"
                  + Utilities.stripHtmlTags(newsBodyValue) + "\n"
                  + "-------------------------\n"
                  + "\u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u062e\u0628\u0631\u06af\u0631\u062f\u06cc\n"
                  + "newsapp.example\n";

            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, Utilities.reshape(text));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, Utilities.reshape(getString(R.string.share_title))));
        }
    }

    /**
     * Saves or removes the item for offline reading. Its icon reflects the saved state at the
     * moment getDrawable is read.
     */
    public class SaveAction implements ActionBar.Action {
        @Override
        public int getDrawable() {
            return (!db.isSaved(Integer.valueOf(newsIdValue)) ? R.drawable.ic_action_save : R.drawable.ic_action_delete);
        }
        @Override
        public void performAction(View view) {
            // Same name the loader uses for the cache lookup, so a saved copy is served the next
            // time the item is opened.
            String cacheFileName = Api.cacheFileName(params, true);

            if (!db.isSaved(Integer.valueOf(newsIdValue))) {
                // The timestamp is present, because this action only exists after onPostExecute
                // has set it.
                db.save(NewsDetailActivity.this, Integer.valueOf(newsIdValue), newsTitleValue, Integer.valueOf(newsTimestampValue), newsTaxonomyNameValue, xml, cacheFileName);
            } else {
                db.remove(NewsDetailActivity.this, Integer.valueOf(newsIdValue), cacheFileName);
            }
            // Removes and re-adds the action at the same slot so the action bar reads getDrawable
            // again and shows the new save or delete icon.
            actionBar.removeActionAt(2);
            actionBar.addAction(new SaveAction(), 2);
        }
    }

    /**
     * Fetches the item body off the UI thread, then builds and shows the HTML page or a
     * no-connection message.
     */
    private class NewsDetailLoader extends AsyncTask<String, Void, Void> {
        String loadType;
        Boolean hasConnection = true;
        ProgressDialog loadingDialog;

        private NewsDetailLoader(String type) {
            loadType = type;
        }

        @Override
        protected void onPreExecute() {
            // The user can dismiss the progress dialog without stopping the task.
            loadingDialog = ProgressDialog.show(NewsDetailActivity.this, null, Utilities.reshape(getString(R.string.please_wait)));
            loadingDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(String... params) {
            // A saved item is read from its cache file instead of the network, so it opens
            // offline. Either branch may leave xml null or empty.
            if (db.isSaved(Integer.valueOf(newsIdValue))) {
                xml = Utilities.getCache(NewsDetailActivity.this, Api.cacheFileName(NewsDetailActivity.this.params, true));
            } else {
                xml = api.request("get", NewsDetailActivity.this.params);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissal errors, for example when the window is already gone, are printed and
            // ignored so the page still renders.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty or missing response counts as no connection. So does a parse that returns
            // null.
            HashMap newsDetail = xml == null || xml.equals("") ? null : Utilities.newsDetailXmlToArray(xml);
            if (newsDetail == null) {
                hasConnection = false;
            }

            // The item is marked read whether or not loading worked.
            db.read(NewsDetailActivity.this, Integer.valueOf(newsIdValue));

            if (hasConnection) {
                // Only show action buttons outside of ads
                if (!inAds) {
                    // Share is placed at slot 1 and save at slot 2. SaveAction relies on slot 2
                    // when it refreshes itself.
                    actionBar.addAction(new ShareAction(), 1);
                    actionBar.addAction(new SaveAction(), 2);
                }

                String newsBody      = newsDetail.get("body").toString();
                // The "time" value becomes the timestamp that favouriting and saving parse as an
                // integer.
                newsTimestampValue   = (String) newsDetail.get("time");
                newsBodyValue        = Utilities.reshape_browser(newsBody);
                AssetManager assetManager = getAssets();
                InputStream input;

                try {
                    input         = assetManager.open("html/news_detail.html");
                    // Reads the whole template asset into a buffer sized by available(), then
                    // closes the stream.
                    int size      = input.available();
                    byte[] buffer = new byte[size];
                    input.read(buffer);
                    input.close();

                    // The bytes are decoded with the platform default charset.
                    String html    = new String(buffer),
                           customCss = "", customJsFirst = "", customJsLast  = "";

                    // Only settings that differ from the defaults of 110 and 120 produce CSS. For
                    // example, a font size of 130 adds "#android_body{font-size:130%;}".
                    int newsDetailFontSize        = settings.getInt("newsDetailFontSize", 110);
                    int newsDetailLineHeight      = settings.getInt("newsDetailLineHeight", 120);
                    Boolean imageFitWidth         = settings.getBoolean("imageFitWidth", true);

                    if (newsDetailFontSize != 110) {
                        customCss += "#android_body{font-size:" + newsDetailFontSize + "%;}";
                    }

                    if (newsDetailLineHeight != 120) {
                        customCss += "#android_body{line-height:" + newsDetailLineHeight + "%;}";
                    }

                    if (imageFitWidth == true) {
                        customCss += "img{max-width:100%;}";
                    }

                    // A literal replace is used for the body, so any "$" or backslash in the body
                    // text is inserted unchanged. The other placeholders go through regex
                    // replacement.
                    html = html.replace("BODY_CONTENT", newsBodyValue);
                    html = html.replaceAll("CUSTOM_CSS", customCss);
                    html = html.replaceAll("CUSTOM_JS_FIRST", customJsFirst);
                    html = html.replaceAll("CUSTOM_JS_LAST", customJsLast);

                    newsDetailWebView.requestFocus(View.FOCUS_DOWN);
                    // Requests focus on press and release if the view lacks it. Returning false
                    // lets the WebView still handle the touch itself.
                    newsDetailWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    // The asset base URL lets relative links in the template resolve to files
                    // under assets/html's parent folder.
                    newsDetailWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown both for a network failure and for an unreadable cache.
                TextView newsListMessage = (TextView) findViewById(R.id.news_list_message);
                newsListMessage.setVisibility(View.VISIBLE);
                newsListMessage.setText(Utilities.reshape(getString(R.string.no_connection)));
                newsListMessage.setTypeface(Utilities.getFont(NewsDetailActivity.this, "yekan"));
            }
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void loadURL(String url) {
            // Opens the link inside the same web view.
            newsDetailWebView.loadUrl(url);
        }

        @JavascriptInterface
        public boolean copyImageLocation(String url) {
            Utilities.copyToClipboard(NewsDetailActivity.this, url);
            return true;
        }

        @JavascriptInterface
        public boolean shareImage(String url) {
            // Shares the raw URL. Unlike the other bridge methods, the chooser title here is not
            // reshaped.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
            return true;
        }

        @JavascriptInterface
        public boolean saveImage(String url) {
            // Returns true as soon as the download task starts. The result is reported later by a
            // toast.
            new SaveImageAsync(url).execute();
            return true;
        }

        @JavascriptInterface
        public void openIntent(String url) {
            // A null or empty URL is ignored.
            if(url == null || url.length() == 0)
                return;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // If no app can handle the URL, nothing happens.
            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException e) {

            }
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, Utilities.reshape(toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads an image and writes it to the "images" folder on external storage, showing a
     * progress bar during the work and a toast with the outcome.
     */
    private class SaveImageAsync extends AsyncTask <String, Void, Void>
    {
        String url;
        /**
         * error becomes true on no connection, a null bitmap, a failed write, or any exception.
         */
        Boolean error = false, connection;

        private SaveImageAsync(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setProgressBarVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected Void doInBackground(String... param)
        {
            if (Utilities.connectionAvailable(NewsDetailActivity.this)) {
                connection = true;
                try {
                    Bitmap image    = Utilities.downloadBitmap(url);

                    // The file name is the MD5 of the current time in milliseconds plus ".jpg".
                    // Two saves in the same millisecond would get the same name.
                    String filename = Utilities.md5(String.valueOf(new Date().getTime())) + ".jpg";
                    if (image != null) {
                        boolean result = Utilities.saveImageOnSD(image, "images", filename);
                        if (!result) {
                            error = true;
                        }
                    } else {
                        error = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
            } else {
                connection = false;
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionBar.setProgressBarVisibility(View.GONE);
                    // Defaults to the error message and switches to the success message only when
                    // no step set error.
                    String message = getString(R.string.image_save_error);
                    if (!error) {
                        message = getString(R.string.image_saved_to_sd);
                    }
                    Toast.makeText(NewsDetailActivity.this, Utilities.reshape(message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
