package com.dalvenor.app.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Comments.CommentsActivity;
import com.dalvenor.app.User.UserSession;
import com.dalvenor.app.User.UserStatus;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.model.Comment;
import com.dalvenor.app.network.Callback;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's newer (JSON) server API: requests go to {@link AppConfig#getBaseUrl()} plus a
 * relative path, with the user's token when logged in. It also keeps the app's preferences, its
 * stored data strings, typeface and text formatting.
 */
public class ApiClient {

    public static final int FLOOD_SECONDS = 60;
    private final Context context;
    private final AsyncHttpClient client = new AsyncHttpClient();
    public Typeface typeface;
    public Typeface defaultTypeface;

    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
        this.typeface = getTypeface(context);
        this.defaultTypeface = typeface;
    }

    /** Data kept under a key: a file written by a list update, else the one shipped as an asset. */
    public static String getStoredString(Context context, String key) {
        return Utilities.readLocalXml(context, key);
    }

    public static Typeface getTypeface(Context context) {
        return Utilities.getFont(context, "yekan");
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE);
    }

    public String formatText(String text) {
        return Utilities.reshape(text);
    }

    public String format(String text) {
        return formatText(text);
    }

    /** The order of the comments: the server's option comment_sort, else the screen's default. */
    public String getCommentSort() {
        String sort = AppConfig.options.get("comment_sort");
        return sort != null ? sort : CommentsActivity.defaultSort;
    }

    /** The flood check: a user waits FLOOD_SECONDS after their newest comment. */
    public boolean canPostComment(int userId, ArrayList<Comment> comments) {
        for (Comment comment : comments)
            if (comment.getUserId() == userId && System.currentTimeMillis() / 1000 - comment.getTime() < FLOOD_SECONDS)
                return false;
        return true;
    }

    public String fixText(String text) {
        return formatText(text);
    }

    public String translate(String text) {
        return formatText(text);
    }

    public SharedPreferences getPrefs() {
        return getPreferences();
    }

    public String getVersionName() {
        return Utilities.getAppVersionName(context);
    }

    public String getAppVersion() {
        return getVersionName();
    }

    public void openUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The app's page in the store app, or on its web site when the store app is missing. */
    private void openStore(String appUri, String webUrl) {
        try {
            openUrl(appUri + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(webUrl + context.getPackageName());
        }
    }

    public void openCafeBazaar() {
        openStore("bazaar://details?id=", "https://cafebazaar.ir/app/");
    }

    public void openGooglePlay() {
        openStore("market://details?id=", "https://play.google.com/store/apps/details?id=");
    }

    public String localize(String text) {
        return formatText(text);
    }

    public String applyFont(String text) {
        return formatText(text);
    }

    public boolean isLoggedIn() {
        return MainApplication.getUserSession().isLoggedIn();
    }

    public int getUserId() {
        return MainApplication.getUserSession().getUserId();
    }

    public int getUserStatus() {
        return new UserStatus(context).getStatus();
    }

    private RequestParams params(Map<String, String> params) {
        RequestParams requestParams = new RequestParams(params);
        UserSession session = MainApplication.getUserSession();
        if (session.isLoggedIn())
            requestParams.put("token", session.getUser().getToken());
        return requestParams;
    }

    /**
     * async-http 1.4.4 reaches a handler only through a weak reference while its reply waits for
     * the main thread, so a handler that nothing else holds can be collected and its reply lost.
     * This relay takes the reply on the request's thread and hands it to the handler on the main
     * thread, holding it until then.
     */
    public static AsyncHttpResponseHandler onMainThread(final AsyncHttpResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncHttpResponseHandler relay = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                main.post(new Runnable() {
                    public void run() {
                        handler.onStart();
                    }
                });
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                main.post(new Runnable() {
                    public void run() {
                        handler.onSuccess(statusCode, headers, response);
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] response, final Throwable e) {
                main.post(new Runnable() {
                    public void run() {
                        handler.onFailure(statusCode, headers, response, e);
                    }
                });
            }

            @Override
            public void onFinish() {
                main.post(new Runnable() {
                    public void run() {
                        handler.onFinish();
                    }
                });
            }
        };
        relay.setUseSynchronousMode(true);
        return relay;
    }

    public void loadData(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        client.post(context, AppConfig.getBaseUrl() + path, params(params), onMainThread(handler));
    }

    /** A multipart post of the given parameters, with the user's token when logged in. */
    public void upload(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        UserSession session = MainApplication.getUserSession();
        if (session.isLoggedIn())
            params.put("token", session.getUser().getToken());
        client.post(context, AppConfig.getBaseUrl() + path, params, onMainThread(handler));
    }

    public void post(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        loadData(path, params, handler);
    }

    public void get(String path, AsyncHttpResponseHandler handler) {
        get(path, new HashMap<String, String>(), handler);
    }

    /** A GET whose JSON reply goes to the callback, which gets null when it fails. */
    public void get(String path, final Callback callback) {
        get(path, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    callback.receive(new JSONObject(new String(response, "UTF-8")));
                } catch (Exception e) {
                    callback.receive(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                callback.receive(null);
            }
        });
    }

    /** Drops the requests still under way. */
    public void cancel() {
        client.cancelRequests(context, true);
    }

    public void get(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        client.get(context, AppConfig.getBaseUrl() + path, params(params), onMainThread(handler));
    }

    public void request(String path, Map<String, String> params, AsyncHttpResponseHandler handler) {
        loadData(path, params, handler);
    }

    public void requestWithParams(String path, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        request(path, params, handler);
    }

    public void sendAction(String path, AsyncHttpResponseHandler handler) {
        request(path, handler);
    }

    public void request(String path, AsyncHttpResponseHandler handler) {
        loadData(path, new HashMap<String, String>(), handler);
    }

    /** Registers this device (and the user, when logged in) for push messages. */
    public void register(boolean again) {
        RequestParams requestParams = params(new HashMap<String, String>());
        requestParams.put("uuid", new Api(context).uuid());
        requestParams.put("again", String.valueOf(again));
        client.post(context, AppConfig.getBaseUrl() + "device/register", requestParams, onMainThread(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                getPreferences().edit().putBoolean("registered", true).apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            }
        }));
    }
}
