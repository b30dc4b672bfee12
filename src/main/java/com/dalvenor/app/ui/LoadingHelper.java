/*
 * Builds one overlay layer at a time inside a container. layer() first removes any earlier layer
 * by its tag, then adds a vertical, centred LinearLayout that fills the container; the public
 * methods put a spinner, a message or both in it and may make a tap call RetryListener.onRetry.
 * hide and hideLoading remove it again. Many public names forward to others: showError,
 * showErrorWithRetry and showLoadingWithRetry go to showMessage, showRetry or showLoading.
 */
package com.dalvenor.app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvenor.app.R;

/**
 * Shows a loading, message or retry layer inside a container and takes it away: over the whole
 * container (STYLE_FULL) or small, as in a list's footer (STYLE_SMALL).
 */
public class LoadingHelper {
    public static final int STYLE_FULL = 0;
    public static final int STYLE_SMALL = 1;
    /**
     * The tag that marks layers. hide removes only children carrying it, so the container's other
     * views stay.
     */
    private static final String LAYER = "loading_layer";

    public interface RetryListener {
        void onRetry();
    }

    private static LinearLayout layer(ViewGroup container, int style) {
        // Removing first means these calls leave at most one tagged layer in a container.
        hide(container);
        LinearLayout layer = new LinearLayout(container.getContext());
        layer.setTag(LAYER);
        layer.setOrientation(LinearLayout.VERTICAL);
        layer.setGravity(Gravity.CENTER);
        if (style == STYLE_FULL) {
            layer.setBackgroundColor(Color.WHITE);
            // Being clickable, the full layer takes taps itself instead of passing them to views
            // beneath it.
            layer.setClickable(true);
        }
        container.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layer;
    }

    private static TextView text(LinearLayout layer, String message) {
        TextView text = new TextView(layer.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        layer.addView(text);
        return text;
    }

    private static LinearLayout loading(ViewGroup container, int style) {
        LinearLayout layer = layer(container, style);
        layer.addView(new ProgressBar(container.getContext(), null,
                style == STYLE_FULL ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleSmall));
        return layer;
    }

    public static void showLoading(ViewGroup container, int style) {
        loading(container, style);
    }

    /** A spinner over the message; a tap on it sends the request again. */
    public static void showLoading(ViewGroup container, int style, String message, RetryListener listener) {
        LinearLayout layer = loading(container, style);
        text(layer, message);
        retryOnTap(layer, listener);
    }

    public static void showLoading(ViewGroup container, int style, String message) {
        text(loading(container, style), message);
    }

    public static void showLoadingWithRetry(ViewGroup container, int style, String message, RetryListener listener) {
        showLoading(container, style, message, listener);
    }

    public static void showErrorWithRetry(ViewGroup container, int style, String message, RetryListener listener) {
        showRetry(container, style, message, listener);
    }

    public static void showError(ViewGroup container, int style, String message) {
        showMessage(container, style, message);
    }

    public static void showError(ViewGroup container, int style, String message, RetryListener listener) {
        showRetry(container, style, message, listener);
    }

    public static void hideLoading(ViewGroup container) {
        hide(container);
    }

    public static void show(ViewGroup container, int style) {
        showLoading(container, style);
    }

    public static void showMessage(ViewGroup container, int style, String message) {
        text(layer(container, style), message);
    }

    /** The message, or the word "retry" when it is empty; a tap on the layer retries. */
    public static void showRetry(ViewGroup container, int style, String message, RetryListener listener) {
        LinearLayout layer = layer(container, style);
        // An empty message shows the retry string instead. The message must be non-null, since
        // isEmpty is called on it.
        text(layer, message.isEmpty() ? container.getContext().getString(R.string.retry) : message);
        retryOnTap(layer, listener);
    }

    public static void showRetry(ViewGroup container, int style, String message) {
        showMessage(container, style, message);
    }

    public static void showRetry(ViewGroup container, int style) {
        // The plain retry string, with no tap listener set.
        showMessage(container, style, container.getContext().getString(R.string.retry));
    }

    private static void retryOnTap(View layer, final RetryListener listener) {
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null by the time the layer is tapped; it is called on
                // every tap.
                listener.onRetry();
            }
        });
    }

    public static void hide(ViewGroup container) {
        // Walks from the last child down, so removeViewAt does not shift children not yet checked.
        // With tagged children at 1 and 2, child 2 is removed first and then child 1; a forward
        // walk would skip one of them.
        for (int i = container.getChildCount() - 1; i >= 0; i--)
            if (LAYER.equals(container.getChildAt(i).getTag()))
                container.removeViewAt(i);
    }
}
