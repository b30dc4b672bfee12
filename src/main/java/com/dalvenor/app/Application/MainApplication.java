/*
 * Sets up the app process and hands out its shared services. onCreate stores this instance in a
 * static field and in AppGlobals, then starts the OneSignal, Tapsell, Adjust and Google Analytics
 * libraries. It then builds the ApiClient, UserSession, ApiUrls and DataCache objects that the
 * static getters return. Those getters return null until onCreate has run, so callers may only use
 * them after the application object exists. Setup ends by syncing the push tag "id" with the login
 * state, and a lifecycle callback forwards activity resume and pause to Adjust.
 */
package com.dalvenor.app.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Common.AppGlobals;
import com.dalvenor.app.R;
import com.dalvenor.app.utilities.Utilities;
import com.dalvenor.app.User.UserSession;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.data.ApiUrls;
import com.dalvenor.app.data.DataCache;
import com.onesignal.OneSignal;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.tracker.TapsellTracker;

import org.json.JSONObject;

public class MainApplication extends Application {

    /**
     * Assigned in onCreate; getTracker depends on it being set before the first call.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static UserSession userSession;
    private static ApiUrls preferences;
    private static ApiClient apiClient;
    private static DataCache cache;
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    public static UserSession getUserSession() {
        return userSession;
    }

    public static ApiUrls getPreferences() {
        return preferences;
    }

    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static DataCache getCache() {
        return cache;
    }

    /**
     * Returns the same object as getApiClient.
     */
    public static ApiClient getApi() {
        return apiClient;
    }

    public int getVersionCode() {
        return Utilities.getAppVersionCode(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the intent may be started from a non-activity
     * context such as this Application.
     */
    public Intent getViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Opens this package's page in a store app through its URI scheme; startActivity throws
     * ActivityNotFoundException when no installed app handles the scheme.
     */
    public Intent getCafeBazaarIntent() {
        return getViewIntent("bazaar://details?id=" + getPackageName());
    }

    public Intent getGooglePlayIntent() {
        return getViewIntent("market://details?id=" + getPackageName());
    }

    /** The push switches, on unless the preferences turn them off. */
    public boolean isNotificationEnabled() {
        // Reads through apiClient, so it only works after onCreate has built it.
        return apiClient.getPreferences().getBoolean("notification", true);
    }

    public boolean isNewsNotificationEnabled() {
        return apiClient.getPreferences().getBoolean("newsNotification", true);
    }

    public boolean isGeneralNotificationEnabled() {
        return apiClient.getPreferences().getBoolean("generalNotification", true);
    }

    /**
     * synchronized makes the lazy creation run once even with concurrent callers, so every screen
     * shares one Tracker built from R.xml.global_tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and AppGlobals.context are set before any library starts, so code reached from
        // the rest of onCreate already finds them.
        instance = this;
        AppGlobals.context = this;

        // In-focus pushes are shown as system notifications, and the device is unsubscribed when
        // the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // Tapsell.
        Tapsell.initialize(this, "YOUR_TAPSELL_KEY");
        TapsellTracker.initialize(this, "YOUR_TAPSELL_TRACKER_KEY");
        Tapsell.setDebugMode(this, false);

        // Adjust starts in the production environment; the callbacks registered next report resume
        // and pause so it can track sessions.
        Adjust.onCreate(new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production"));
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        analytics = GoogleAnalytics.getInstance(this);
        // The application context lives as long as the process, so these shared objects do not
        // hold on to any activity.
        apiClient = new ApiClient(getApplicationContext());
        userSession = new UserSession(getApplicationContext());
        preferences = new ApiUrls(getApplicationContext());
        cache = new DataCache(getApplicationContext());

        // read from onesignal
        if (!userSession.isLoggedIn()) {
            // For a logged-out user the tags are fetched, and "id" is deleted in the callback
            // whatever the tags contain, which clears any id left by an earlier login.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject jsonObject) {
                    OneSignal.deleteTag("id");
                }
            });
        } else {
            OneSignal.sendTag("id", String.valueOf(userSession.getUser().getId()));
        }

    }

    /**
     * Only resume and pause are used, to drive Adjust session tracking; the other callbacks are
     * left empty.
     */
    private static final class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
