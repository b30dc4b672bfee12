package com.dalvenor.app.Utilities;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.dalvenor.app.utilities.Utilities;

/** Screen, time and device helpers of the newer screens. */
public class ScreenUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isValidEmail(String email) {
        return Utilities.isValidEmail(email);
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
