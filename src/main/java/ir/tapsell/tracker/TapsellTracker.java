/*
 * Holds one lazily created TrackerClient and forwards initialize calls to it. Both initialize
 * overloads pass the application context together with the key.
 */
package ir.tapsell.tracker;

import android.app.Application;
import android.content.Context;

public class TapsellTracker {
    private static TrackerClient instance;

    /**
     * Synchronized, so concurrent first calls still create only one client. Creating it also
     * starts its worker threads.
     */
    public static synchronized TrackerClient getInstance() {
        if (instance == null) {
            instance = new TrackerClient();
        }
        return instance;
    }

    public static void initialize(Application context, final String trackerApiKey) {
        getInstance().initialize(context.getApplicationContext(), trackerApiKey);
    }
    public static void initialize(Context context, final String trackerApiKey) {
        getInstance().initialize(context.getApplicationContext(), trackerApiKey);
    }
}
