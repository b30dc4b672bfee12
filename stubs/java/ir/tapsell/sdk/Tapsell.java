// Stand-in for the Tapsell ads SDK, which is not served: keeps the app key and debug flag; no ad is ever loaded, and a native-ad request hears so (and goes to the log).
package ir.tapsell.sdk;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class Tapsell {
    private static String appKey;
    private static boolean debugMode;

    public static void initialize(Context context, String key) {
        appKey = key;
    }

    public static void setDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }

    /** Hears whether a native ad came for a zone. */
    public interface NativeAdListener {
        void onAdAvailable(ViewGroup ad);

        void onNoAdAvailable(String zoneId);
    }

    /** Asks for a native ad of the zone; none ever loads here. */
    public static void requestNativeAd(Context context, String zoneId, NativeAdListener listener) {
        Log.d("Tapsell", "native ad request " + zoneId);
        listener.onNoAdAvailable(zoneId);
    }
}
