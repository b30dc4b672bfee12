// Stand-in for the Tapsell ads SDK, which is not served: told when a native video ad has been watched (never, here).
package ir.tapsell.sdk.nativeads;

public interface TapsellNativeVideoAdCompletionListener {
    void onAdShowFinished(String zoneId);
}
