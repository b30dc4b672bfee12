package com.dalvenor.app.Utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.content.res.Resources;
import android.view.View;

import com.dalvenor.app.utilities.Utilities;

/** Screen, time and device helpers of the newer screens. */
public class ScreenUtils {

    public static boolean isNetworkAvailable(android.content.Context context) {
        return com.dalvenor.app.util.AppUtils.isConnected(context);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isValidEmail(String email) {
        return Utilities.isValidEmail(email);
    }

    public static final int REQUEST_CAMERA_PERMISSION = 1;

    /** Asks for the permission when the app lacks it. */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            activity.requestPermissions(new String[] {permission}, requestCode);
    }

    /** The bitmap shrunk to fit width by height, keeping its proportions; a smaller one stays. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int toPixels(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /** Where the view stands on the screen: x, y, width, height. */
    public static int[] getViewPositions(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[] {location[0], location[1], view.getWidth(), view.getHeight()};
    }

    /** The current time in seconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
