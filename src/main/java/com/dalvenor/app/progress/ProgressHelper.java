/*
 * Forwards to LoadingHelper for a LinearLayout container. show and showLoading do the same thing,
 * and TYPE_LOADING and style both equal STYLE_FULL.
 */
package com.dalvenor.app.progress;

import android.widget.LinearLayout;

import com.dalvenor.app.ui.LoadingHelper;

/** The purchase screens' loading layer: LoadingHelper's, over the whole container. */
public class ProgressHelper {
    public static final int TYPE_LOADING = LoadingHelper.STYLE_FULL;
    public static int style = LoadingHelper.STYLE_FULL;

    public static void showLoading(LinearLayout container, int type, String message) {
        LoadingHelper.showLoading(container, type, message);
    }

    public static void show(LinearLayout container, int type, String message) {
        showLoading(container, type, message);
    }

    public static void hideLoading(LinearLayout container) {
        LoadingHelper.hideLoading(container);
    }
}
