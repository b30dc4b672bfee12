/*
 * Shows one news item: the header comes from the item map, which is given to the constructor or
 * restored from the saved state, and the body comes from a saved copy, then a cached copy, then a
 * server request, in that order. A server reply that passes the XML check is cached under a name
 * derived from the item id. NewsParser turns it into a map, and its body is spliced into an HTML
 * template asset together with font size, line height and a night-mode class. Image news also gets
 * up to three thumbnails that open PhotoViewActivity. Page scripts call back into the fragment
 * through a bridge object registered as "android", which opens images, media and other links.
 */
package com.dalvenor.app.news_detail;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.common.NewsParser;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_detail.images.PhotoViewActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.user.SessionManager;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.FileCache;
import com.dalvenor.app.utilities.ImageLoader;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * onCreateView calls equals on the newsType entry of item, so that key must be present before the
 * view is built; the other header keys are only passed to setText.
 */
public class NewsDetailFragment extends BaseFragment {


    /**
     * These helpers are built from the host activity in onCreate and set to null in onDestroy.
     */
    Common common;
    SessionManager sessionManager;
    Api api;
    FlagHandler flagHandler;
    FileCache fileCache;
    /**
     * Set in onActivityCreated only when the host is a MainActivity; with any other host it stays
     * null.
     */
    MainActivity activity;
    /**
     * Root view inflated in onCreateView; all findViewById lookups go through it, and onSuccess
     * checks it for null because onDestroy clears it.
     */
    View view;
    String html;

    /**
     * Request body for the detail call: page=detail plus the item id. prepareNewsDetail fills it,
     * and tryAgainListener reposts the same map.
     */
    Map<String, String> params = new HashMap<String, String>();

    /**
     * Describes the news being shown; onSaveInstanceState writes it to the state bundle and
     * onCreateView restores it.
     */
    HashMap<String, String> item = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> imagesToLoad = new ArrayList<HashMap<String, String>>();

    private PullToRefreshScrollView newsDetailScrollView;

    /**
     * Looked up from web_view in prepareNewsWebview; setContent writes the page into it.
     */
    NoZoomControlWebView newsDetailWebView;

    /**
     * Stored and restored with the item; the code shown here does not read it otherwise.
     */
    int position;

    /**
     * Used when the framework recreates the fragment; item then starts as an empty map and
     * onCreateView fills it from the state bundle.
     */
    public NewsDetailFragment() {
        // required empty constructor
    }

    /**
     * The map is kept by reference, so changes the caller makes to it later show up here.
     */
    public NewsDetailFragment(HashMap<String, String> item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // if data has been saved from a prevoius pause/resume
        if (savedInstanceState != null)
        {
            // Only a non-null bundle is read; on a first creation the constructor values stay.
            position = savedInstanceState.getInt("position");
            item = (HashMap<String, String>) savedInstanceState.getSerializable("item");
        }

        // The photo layout has the images_wrapper and images_wrapper_text views that setContent
        // uses for image news. Both layouts must have web_view and the header views.
        if (item.get("newsType").equals("image")) {
            view = inflater.inflate(R.layout.news_detail_photo, container, false);
        } else {
            view = inflater.inflate(R.layout.news_detail, container, false);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView and onActivityCreated, so the helpers exist when
        // prepareNewsDetail and the bridge use them.
        super.onCreate(savedInstanceState);

        common         = new Common(getActivity());
        sessionManager = new SessionManager(getActivity());
        api            = new Api(getActivity());
        flagHandler    = new FlagHandler(getActivity());
        fileCache      = new FileCache(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The WebView must be looked up first, because prepareNewsDetail can call showNews at once
        // with saved or cached content, and showNews writes into newsDetailWebView.
        prepareNewsWebview();
        prepareNewsDetail();

        if (getActivity() instanceof MainActivity)
            activity = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // Pending api requests are cancelled before api is set to null below.
        api.cancelRequests();

        view           = null;
        item           = null;
        common         = null;
        sessionManager = null;
        api            = null;
        flagHandler    = null;
        fileCache      = null;

        // view is cleared above, but the WebView field is kept, so it can still be reached here.
        newsDetailWebView.removeAllViews();

        // Only asks the VM to collect; the runtime may ignore the request.
        System.gc();

        super.onDestroy();
    }

    /**
     * JavaScript is turned on because page scripts use the bridge. Caching is off, so each load
     * renders the HTML passed in. File access is off.
     */
    public void prepareNewsWebview() {
        newsDetailWebView = (NoZoomControlWebView) view.findViewById(R.id.web_view);

        newsDetailWebView.getSettings().setAllowFileAccess(false);
        newsDetailWebView.getSettings().setBuiltInZoomControls(true);
        newsDetailWebView.getSettings().setJavaScriptEnabled(true);
        newsDetailWebView.getSettings().setAppCacheEnabled(false);
        newsDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        newsDetailWebView.requestFocus(View.FOCUS_DOWN);

        // Registered as "android", so page scripts call methods such as android.openImage(url);
        // only methods marked @JavascriptInterface are exposed.
        final JavaScriptInterface jsInterface = new JavaScriptInterface(getActivity());
        newsDetailWebView.addJavascriptInterface(jsInterface, "android");

    }

    public void prepareNewsDetail() {

        // Computed once from the item id. The same name is used to look up the saved copy and the
        // cached copy, and the bookmark listener uses it when it copies the cache to the saved
        // store.
        String cacheFileName = cacheFileName();

        params.put("page", "detail");
        params.put("id", item.get("id"));

        // Title, time and taxonomy name all use this typeface.
        Typeface faceYekan = Utilities.getFont(getActivity(), "yekan");

        TextView newsTitle = (TextView) view.findViewById(R.id.news_detail_title);
        TextView newsTime = (TextView) view.findViewById(R.id.news_detail_time);
        TextView newsTaxonomyName = (TextView) view.findViewById(R.id.news_detail_taxonomy_name);
        final ImageView newsDetailBookmark = (ImageView) view.findViewById(R.id.news_detail_fav);

        newsTitle.setText(item.get("title"));
        newsTitle.setTypeface(faceYekan);

        newsTime.setText(item.get("time"));
        newsTime.setTypeface(faceYekan);

        newsTaxonomyName.setText(item.get("taxonomyName"));
        newsTaxonomyName.setTypeface(faceYekan);

        // For a logged-in user each tap switches the bookmark flag and the star icon. In both
        // directions the cached file is then copied to the saved store. Logged-out users get a red
        // notice lasting 2000 ms and nothing changes.
        newsDetailBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    if (flagHandler.isFlaged(item.get("id"), FlagHandler.BOOKMARK_FLAG)) {
                        newsDetailBookmark.setImageResource(R.drawable.star_normal);
                        flagHandler.remove(item.get("id"), FlagHandler.BOOKMARK_FLAG);
                    } else {

                        newsDetailBookmark.setImageResource(R.drawable.star_pressed);
                        flagHandler.add(item, FlagHandler.BOOKMARK_FLAG, 1, true);
                    }

                    fileCache.copyFromCacheToSave(cacheFileName);

                } else {

                    Style croutonStyleALERT = new Style.Builder().setDuration(2000).setBackgroundColorValue(Color.parseColor("#ff4444")).build();
                    Crouton.makeText(getActivity(), R.string.bookmark_need_login, croutonStyleALERT).show();

                }
            }
        });

        // load fav status from database
        if (sessionManager.isLoggedIn() && flagHandler.isFlaged(item.get("id"), FlagHandler.BOOKMARK_FLAG))
        {
            // The star is filled only when the user is logged in and the item already has the
            // bookmark flag; otherwise the layout's default icon stays.
            newsDetailBookmark.setImageResource(R.drawable.star_pressed);
        }

        // A saved copy wins over a cached one. The network is used only when neither file exists
        // for this name.
        if (fileCache.isSaved(cacheFileName)) {
            String content = fileCache.getSave(cacheFileName);
            showNews(content);
        } else if (fileCache.isCached(cacheFileName)) {
            String content = fileCache.getCache(cacheFileName);
            showNews(content);
        } else {
            getDataFromServer();
        }

    }

    /**
     * Posts params. onStart shows the loading page with a retry listener. onFinish and onFailure
     * do nothing, so after a failure the loading page stays until the user taps retry.
     */
    private void getDataFromServer() {
        this.api.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                common.showPageLoading(view, tryAgainListener);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {

                // The reply can arrive after onDestroy has set view to null; it is then dropped
                // without touching the UI.
                if(view != null) {
                    common.hidePageLoading(view);

                    // Replies that fail the XML check are neither cached nor parsed; an error page
                    // with the same retry listener is shown.
                    if (Utilities.isXML(content)) {

                        try {
                            // Writing the cache first means the next visit to this item takes the
                            // cache branch in prepareNewsDetail instead of calling the server.
                            fileCache.cache(cacheFileName(), content);
                            showNews(content);

                            // One-shot swipe tutorial with id 8. Its shown flag is read from the
                            // "showcase_internal" preferences under "hasShot8", so the delayed
                            // gesture animation is set up only while that flag is false.
                            ShowcaseView.ConfigOptions configOptions = new ShowcaseView.ConfigOptions();
                            configOptions.hideOnClickOutside = false;
                            configOptions.shotType = ShowcaseView.TYPE_ONE_SHOT;
                            configOptions.showcaseId = 8;

                            SharedPreferences prefs = getActivity().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
                            boolean hasShot = prefs.getBoolean("hasShot" + configOptions.showcaseId, false);

                            if (!hasShot) {

                                // Horizontal position of the highlight. On a tablet 1200 px wide
                                // it is 1200 / 3 = 400; on a phone 1080 px wide it is 1080 / 2 =
                                // 540. The vertical position is fixed at 240.
                                int leftTutorial;
                                if (common.isInTablet()) {
                                    leftTutorial = (Utilities.getWidth(getActivity()) / 3);
                                } else {
                                    leftTutorial = (Utilities.getWidth(getActivity()) / 2);
                                }

                                final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(
                                        leftTutorial, 240.0F,
                                        getActivity(),
                                        "جابجایی بین خبر ها",
                                        "با کشیدن خبر به سمت راست یا چپ می توانید به خبر بعد یا قبل بروید.",
                                        configOptions
                                );

                                // The gesture animation starts 1000 ms after the showcase is
                                // inserted.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Two horizontal gestures of 400 in opposite directions.
                                        // Each one's end listener starts the other, so left and
                                        // right swipes keep alternating.
                                        final AnimatorSet swipeLeft = showcaseView.animateGesture(0, 0, -400, 0);
                                        final AnimatorSet swipeRight = showcaseView.animateGesture(0, 0, 400, 0);


                                        swipeLeft.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                swipeRight.start();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                                        swipeLeft.start();

                                        swipeRight.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                swipeLeft.start();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                                    }
                                }, 1000);

                            }

                        } catch (Exception e) {
                            // Any exception from caching, parsing or the tutorial is printed and
                            // then ignored; the loading page has already been hidden.
                            e.printStackTrace();
                        }

                    } else {
                        common.showPageErrorWithTry(view, tryAgainListener);
                    }
                }
            }

        });
    }

    /**
     * If parsing throws, newsDetail stays null and setContent does nothing, so the WebView keeps
     * whatever it showed before.
     */
    private void showNews(String content) {
        HashMap<String, Object> newsDetail = null;

        try {
            newsDetail = NewsParser.newsDetailXmlToArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContent(newsDetail);
    }

    //'---Set content
    private void setContent(HashMap<String, Object> content) {
        if (content != null) {

            // String.valueOf turns a missing body into the text "null" rather than throwing.
            String newsBodyValue = Utilities.reshape_browser(String.valueOf(content.get("body")));
            String html = loadNewsTemplate();

            html = html.replace("BODY_CONTENT", newsBodyValue);

            String customClass = "";
            String customStyle = "";
            // In night mode the page gets the night_mode class and the WebView background is
            // black.
            if (common.isInNightMode()) {
                customClass = "night_mode";
                newsDetailWebView.setBackgroundColor(Color.parseColor("#000000"));
            }

            customStyle += "font-size:" + common.getFontSize() + "em;";
            customStyle += "line-height:" + common.getLineHeight() + "% !important;";

            // Image news clears the class even in night mode and forces white text on black, so
            // photo pages look the same in both modes.
            if (item.get("newsType").equals("image")) {
                customClass = "";
                customStyle += "background:#000000;";
                customStyle += "color:#ffffff;";
                newsDetailWebView.setBackgroundColor(Color.parseColor("#000000"));

                LinearLayout imagesWrapper = (LinearLayout) view.findViewById(R.id.images_wrapper);
                final ArrayList<String> images = (ArrayList<String>) content.get("images");

                final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("images", Context.MODE_PRIVATE);
                ImageLoader imageLoader = new ImageLoader(getActivity());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 5, 5, 5);

                TextView imagesWrapperText = (TextView) view.findViewById(R.id.images_wrapper_text);
                // The count shown is the full list size, which can be more than the number of
                // thumbnails below it.
                imagesWrapperText.setText("برای مشاهده تمام تصاویر در اندازه اصلی روی یکی از تصاویر زیر کلیک کنید (" + images.size() + " عکس)");


                // show up to three thumbnails
                for (int i = 0; i < 3 && i < images.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(layoutParams);
                    imagesWrapper.addView(imageView);
                    // A final copy of the loop index for the listener; it hides the position field
                    // inside this loop.
                    final int position = i;
                    final String image = images.get(i);
                    if (image != null) {
                        // Thumbnails use size 120 on tablets and 84 on phones.
                        if (common.isInTablet()) {
                            imageLoader.DisplayImage(image, imageView, sharedPreferences, 120);
                        } else {
                            imageLoader.DisplayImage(image, imageView, sharedPreferences, 84);
                        }

                        // Opens the viewer with the whole image list, starting at the tapped
                        // thumbnail's index.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                                intent.putStringArrayListExtra("images", images);
                                intent.putExtra("position", position);
                                intent.putExtra("title", item.get("title"));
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
            }

            // String.replace swaps every occurrence of each placeholder, not only the first.
            html = html.replace("CUSTOM_STYLE", customStyle).replace("CUSTOM_CLASS", customClass);

            // With the asset folder as base URL, relative paths in the template resolve to files
            // under assets.
            newsDetailWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);


        }
    }

    //'---Read HTML
    private String loadNewsTemplate() {
        AssetManager assetManager = getActivity().getAssets();
        InputStream input;
        String html = "";
        try {
            input = assetManager.open("html/news_detail.html");
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            html = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return html;
    }

    /**
     * Hides the loading or error page and posts the same params again; both onStart and the
     * non-XML branch use this listener.
     */
    private View.OnClickListener tryAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            common.hidePageLoading(NewsDetailFragment.this.view);
            getDataFromServer();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save data in case of system force app pause/killed
        outState.putInt("position", position);
        // item is a HashMap, so it can be stored as a Serializable and cast back in onCreateView.
        outState.putSerializable("item", item);
    }


    /**
     * Runs the given script in the current page through a javascript: URL.
     */
    public void inject(String js_str) {
        newsDetailWebView.loadUrl("javascript:" + js_str);
    }

    public class JavaScriptInterface {
        Context mContext;

        /**
         * The checkbox from the dialog layout. openMedia sets it before the dialog is shown, and
         * both dialog buttons read it.
         */
        public CheckBox dontShowAgain;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void loadURL(String url) {
            newsDetailWebView.loadUrl(url);
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }

        /**
         * Opens the viewer with a list of exactly one image, starting at index 0.
         */
        @JavascriptInterface
        public void openImage(String url) {
            ArrayList<String> images = new ArrayList<String>();
            images.add(url);

            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            intent.putStringArrayListExtra("images", images);
            intent.putExtra("position", 0);
            intent.putExtra("title", item.get("title"));

            getActivity().startActivity(intent);
        }

        /**
         * urls is a list joined by ";;;". For example, "a.jpg;;;b.jpg" with position "1" opens two
         * images starting at b.jpg. A position that is not an integer makes Integer.valueOf throw
         * NumberFormatException.
         */
        @JavascriptInterface
        public void openImages(String urls, String position) {

            String[] imagesStrings = urls.split(";;;");
            ArrayList<String> images = new ArrayList<String>(Arrays.asList(imagesStrings));

            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            intent.putStringArrayListExtra("images", images);
            intent.putExtra("position", Integer.valueOf(position));
            intent.putExtra("title", item.get("title"));

            getActivity().startActivity(intent);
        }


        /**
         * When the first install check fails, a dialog is shown unless the user chose to skip it
         * earlier; skipping opens the URL directly with ACTION_VIEW. When the check passes, a
         * non-empty URL is opened under a custom scheme prefix instead.
         */
        @JavascriptInterface
        public void openMedia(String url) {
            final String mediaUrl = url;

            if (!Utilities.isKlaketInstalled(getActivity()))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dontShowAgainLayout = inflater.inflate(R.layout.dont_show_again, null);
                dontShowAgain = (CheckBox) dontShowAgainLayout.findViewById(R.id.skip);



                // set dont_show_again.xml to alertdialog builder
                alertDialogBuilder.setView(dontShowAgainLayout);
                alertDialogBuilder.setTitle(Utilities.reshape("پخش رسانه"));
                alertDialogBuilder.setMessage(Utilities.reshape(getString(R.string.klaket_introduce)));

                // This button saves the checkbox state and then opens the media URL with a plain
                // ACTION_VIEW intent.
                alertDialogBuilder.setPositiveButton(Utilities.reshape("خیر")
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String checkBoxResult = "NOT checked";
                                if (dontShowAgain.isChecked())
                                    checkBoxResult = "checked";

                                SharedPreferences settings = common.getSharedPreferences();
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("skipMessage", checkBoxResult);
                                editor.commit();

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(mediaUrl));
                                startActivity(i);
                            }
                        });

                // This button saves the checkbox state and then opens the app's store page. It
                // uses the store app's own scheme when the store app check passes, and the web
                // page otherwise.
                alertDialogBuilder.setNegativeButton(Utilities.reshape("بله")
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String checkBoxResult = "NOT checked";
                                if (dontShowAgain.isChecked())
                                    checkBoxResult = "checked";

                                SharedPreferences settings = common.getSharedPreferences();
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("skipMessage", checkBoxResult);
                                editor.commit();

                                String url = "http://cafebazaar.ir/app/co.sharang.klaket";
                                if (Utilities.isBazaarInstalled(mContext)) {
                                    url = "bazaar://details?id=co.sharang.klaket";
                                }

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });

                // The preference holds "checked" or "NOT checked", and a missing value counts as
                // "NOT checked", so the dialog shows until a button press stores "checked".
                if (!common.getSharedPreferences().getString("skipMessage", "NOT checked").equals("checked")) {
                    alertDialogBuilder.show();

                } else {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(mediaUrl));
                    startActivity(i);
                }

            } else {

                // A null or empty URL does nothing in this branch.
                if (url != null && url.length() != 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("klaket://" + url));
                    mContext.startActivity(i);

                }

            }
        }


        @JavascriptInterface
        public void openIntent(String url) {

            if (url != null && url.length() != 0) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No application can handle    this intent
                }
            }

        }
    }


    // Caching
    public String cacheFileName() {
        // The name is the MD5 of "detail-" plus the id, with ".cache" appended; for id 42 it is
        // md5("detail-42") + ".cache". The same name is used for the cached copy and the saved
        // copy.
        return Utilities.md5("detail-" + item.get("id")) + ".cache";
    }

}
