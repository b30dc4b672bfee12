/*
 * Snapshots device, locale, app-package and display details at construction for the install report
 * payload. Build and Locale values are read when the object is created, so later changes to them
 * are not reflected.
 */
package ir.tapsell.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfo {
    final String manufacturer = Build.MANUFACTURER;
    final String brand = Build.BRAND;
    final String model = Build.MODEL;
    final String osVersion = Build.VERSION.RELEASE;
    final int sdkVersion = Build.VERSION.SDK_INT;
    final String language = Locale.getDefault().getLanguage();
    final String country = Locale.getDefault().getCountry();
    final String packageName;
    final String appVersionName;
    final int appVersionCode;
    final long firstInstallTime;
    final int screenWidth;
    final int screenHeight;
    final float screenDensity;

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            // If the lookup fails the error is logged; the version name becomes null and the code
            // and install time 0.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error("ir.tapsell.tracker.DeviceInfo", "Package not found: " + packageName);
        }
        appVersionName = info != null ? info.versionName : null;
        appVersionCode = info != null ? info.versionCode : 0;
        firstInstallTime = info != null ? info.firstInstallTime : 0;
        // Screen size is in pixels for the orientation at construction time.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
    }
}
