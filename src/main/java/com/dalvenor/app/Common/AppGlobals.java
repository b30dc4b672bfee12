package com.dalvenor.app.Common;

import android.content.Context;

/** State the whole app shares: its context, set when the app starts. */
public class AppGlobals {
    public static Context context;
}
