package ir.tapsell.tracker;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingInfo {
    final String androidId;

    // Without Google Play services there is no advertising id; the Android id stands in for it when allowed.
    public AdvertisingInfo(Context context, boolean useAndroidId) {
        androidId = useAndroidId ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }
}
