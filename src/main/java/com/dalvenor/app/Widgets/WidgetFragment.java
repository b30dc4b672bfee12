/*
 * Builds a vertical container in code and fills it from the server's reply for the widget kind a
 * subclass passes in: each <row> element becomes one line, its name stretched on the left and its
 * value on the right. onCreateView creates the container and starts load. The request handler puts
 * a small loading layer on the container, then adds the rows, or shows a retry layer whose tap
 * calls load again.
 */
package com.dalvenor.app.Widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.utilities.XMLParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A widget's figures, loaded from get/widget/&lt;kind&gt;: rows of a name and a value, the same in
 * the widget's own screen (argument "mode" "full") and in a section of a news list ("inline").
 */
public class WidgetFragment extends Fragment {
    private final String kind;
    /**
     * Created in onCreateView; load and every handler callback draw into it, so load must not run
     * before the view exists.
     */
    private LinearLayout rows;

    protected WidgetFragment(String kind) {
        this.kind = kind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        load();
        return rows;
    }

    private void load() {
        MainApplication.getApiClient().request("get/widget/" + kind, new HashMap<String, String>(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LoadingHelper.showLoading(rows, LoadingHelper.STYLE_SMALL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A reply can arrive after the fragment has left its activity, when getActivity
                // would give no context for the new views; such a reply is dropped.
                if (!isAdded())
                    return;
                LoadingHelper.hide(rows);
                XMLParser parser = new XMLParser();
                // The reply bytes are read as UTF-8 and each <row> element yields one line, in
                // reply order; a reply without rows leaves the container empty.
                for (Element row : parser.getElements(new String(response, StandardCharsets.UTF_8), "row")) {
                    LinearLayout line = new LinearLayout(getActivity());
                    // Width 0 with weight 1 lets the name take all the width the value's cell
                    // leaves over.
                    line.addView(cell(parser.getValue(row, "name"), Gravity.START), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    line.addView(cell(parser.getValue(row, "value"), Gravity.END));
                    rows.addView(line);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // The retry layer goes into the same container, with an empty message, and its
                // retry starts the whole request again.
                LoadingHelper.showRetry(rows, LoadingHelper.STYLE_SMALL, "", new LoadingHelper.RetryListener() {
                    @Override
                    public void onRetry() {
                        load();
                    }
                });
            }
        });
    }

    private TextView cell(String text, int gravity) {
        TextView cell = new TextView(getActivity());
        cell.setText(text);
        cell.setGravity(gravity);
        // setPadding takes pixels, so the spacing does not scale with screen density.
        cell.setPadding(16, 8, 16, 8);
        return cell;
    }
}
