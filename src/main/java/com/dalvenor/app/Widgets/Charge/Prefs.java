/*
 * Reads and sets boolean flags in the private preferences file named by AppConfig.PREFS; a flag
 * never set reads as false, and setFlag can only turn a flag on.
 */
package com.dalvenor.app.Widgets.Charge;

import android.content.Context;

import com.dalvenor.app.common.AppConfig;

/** One-time flags kept in the app's preferences. */
class Prefs {

    static boolean isFlagSet(Context context, String flag) {
        return context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).getBoolean(flag, false);
    }

    static void setFlag(Context context, String flag) {
        // apply saves in the background, so the call returns before the flag reaches storage.
        context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit().putBoolean(flag, true).apply();
    }
}
