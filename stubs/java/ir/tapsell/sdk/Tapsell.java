// Stand-in for the Tapsell ads SDK, which is not served: keeps the app key and debug flag; no ad is ever loaded.
package ir.tapsell.sdk;

import android.content.Context;

public class Tapsell {
    private static String appKey;
    private static boolean debugMode;

    public static void initialize(Context context, String key) {
        appKey = key;
    }

    public static void setDebugMode(Context context, boolean debug) {
        debugMode = debug;
    }
}
