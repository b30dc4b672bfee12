package ir.tapsell.tracker;

import android.content.Context;

public class AdvertisingIdFetcher {

    public interface AdvertisingIdCallback {
        void onSuccess(InstallReferrer installReferrer);

        void onFailure();
    }

    public static void fetch(Context context, AdvertisingIdCallback callback) {
        // The install referrer is kept by Google Play services, which this build does not have.
        callback.onFailure();
    }
}
