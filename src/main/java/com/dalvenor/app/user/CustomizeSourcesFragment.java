/*
 * Builds a list of source topics from DashboardHandler and lets the user toggle each non-header
 * row in or out of the adapter's allSources list. Saving posts that list to the server through
 * Api.post. Any toggle sets a changed flag; while it is set, Back opens a dialog whose Yes saves
 * and whose No leaves without saving, and with no change Back passes through. After a successful
 * post the selection is also stored through SourceHandler.setAllSources and the fragment leaves
 * through MainActivity.backInStack.
 */
package com.dalvenor.app.user;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.database.SourceHandler;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.Skeleton.Widget.PersianButton;
import com.dalvenor.app.utilities.Api;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows SourcesListAdapter so the user can pick news sources, and saves the selection to the server
 */

public class CustomizeSourcesFragment extends BaseFragment {

    /**
     * Root view of the screen, kept so the save callbacks can show and hide the loading overlay on
     * it.
     */
    private View inflate;
    private SourceHandler sourceHandler;
    private Api api;
    private Common common;
    public String page;
    public SourcesListAdapter adapter;
    /**
     * Set on the first toggle and not cleared afterwards; it only decides whether Back asks for
     * confirmation.
     */
    private Boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        common = new Common(getActivity());
        sourceHandler = new SourceHandler(getActivity());
        api = new Api(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater.inflate(R.layout.customize_sources, container, false);

        // final so the click listener can index it by the clicked position; this relies on the
        // adapter showing rows in this list's order.
        final ArrayList<HashMap<String, String>> topics = new DashboardHandler(getActivity()).getTopics("source");

        adapter = new SourcesListAdapter(getActivity(), topics, sourceHandler);
        ListView lv = (ListView) inflate.findViewById(R.id.sources_list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = topics.get(position);
                // Rows whose id is "HEADER" are section titles and ignore taps.
                if (! item.get("id").equals("HEADER")) {

                    changed = true;

                    ImageView imageView = ((ImageView) view.findViewById(R.id.topic_button));

                    // Toggles the source and repaints only the tapped row. Example: if allSources
                    // holds "7", tapping id 7 removes it, turns the row white and shows the add
                    // icon; tapping an id not in the list appends it, turns the row grey and shows
                    // the added icon.
                    if (adapter.allSources.contains(item.get("id"))) {
                        view.setBackgroundColor(Color.parseColor("#ffffff"));
                        imageView.setImageResource(R.drawable.topic_add);
                        adapter.allSources.remove(adapter.allSources.indexOf(item.get("id")));

                    } else {
                        view.setBackgroundColor(Color.parseColor("#efefef"));
                        imageView.setImageResource(R.drawable.topic_added);
                        adapter.allSources.add(item.get("id"));
                    }
                }
            }
        });


        Button saveButton = (Button) inflate.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });


        // The root view must be focusable and focused to receive key events, including the Back
        // key this listener watches for.
        inflate.setFocusableInTouchMode(true);
        inflate.requestFocus();
        inflate.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Ask before leaving with unsaved changes on Back
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (changed) {

                        final Dialog dialog = new Dialog(getActivity());

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                        dialog.setContentView(R.layout.alert_dialog);

                        TextView message = (TextView) dialog.findViewById(R.id.message);
                        message.setText(R.string.change_not_saved);

                        LinearLayout buttonsWrapper = (LinearLayout) dialog.findViewById(R.id.buttons_wrapper);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Both dialog buttons share this one params object; the margin is in
                        // pixels.
                        param.bottomMargin = 10;

                        Button dialogButtonYes = new PersianButton(getActivity());
                        dialogButtonYes.setText(R.string.yes);
                        dialogButtonYes.setBackgroundResource(R.drawable.dialog_button);
                        dialogButtonYes.setLayoutParams(param);
                        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Yes only starts the save. The screen is left when the post
                                // succeeds, because saveChanges calls finish in onSuccess; on
                                // failure the user stays here.
                                saveChanges();
                                dialog.dismiss();
                            }
                        });
                        buttonsWrapper.addView(dialogButtonYes);

                        Button dialogButtonNo = new PersianButton(getActivity());
                        dialogButtonNo.setText(R.string.no);
                        dialogButtonNo.setBackgroundResource(R.drawable.dialog_button);
                        dialogButtonNo.setLayoutParams(param);
                        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // No leaves without posting, so toggles held in allSources are not
                                // sent.
                                finish();
                                dialog.dismiss();
                            }
                        });
                        buttonsWrapper.addView(dialogButtonNo);

                        dialog.show();

                        // Returning true consumes Back so the default back handling does not also
                        // run. The false below lets it run for other keys or when nothing changed.
                        return true;
                    }
                }

                return false;
            }
        });

        return inflate;
    }

    /**
     * Assumes the host is MainActivity; any other host makes the cast throw ClassCastException.
     */
    public void finish() {
        MainActivity activity = (MainActivity) getActivity();
        activity.backInStack();
    }

    public void saveChanges() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("page", "user");
        params.put("id", "save_sources");

        String array = adapter.allSources.toString();
        // The list's toString is trimmed of its brackets to give a comma-separated value: [3, 7,
        // 12] becomes "3, 7, 12", and an empty list gives "".
        params.put("sources", array.substring(1, array.length()-1));

        api.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                api.cancelRequests();
                // The loading overlay covers the root view until one of the callbacks hides it.
                common.showPageLoading(inflate, getString(R.string.save_on_server));
            }

            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment has left its activity, so the message
                // and finish run only while an activity is attached; hiding the overlay and
                // storing the sources run either way.
                if (getActivity() != null)
                    Crouton.makeText(getActivity(), "تغییرات با موفقیت ذخیره شد.", Style.CONFIRM).show();
                common.hidePageLoading(inflate);
                // The local source list is updated only after the server accepts it; a failure
                // leaves it as it was.
                sourceHandler.setAllSources(adapter.allSources);

                if (getActivity() != null)
                    finish();
            }

            @Override
            public void onFailure(Throwable error, String errorResponse) {
                common.hidePageLoading(inflate);
                if (getActivity() != null)
                    Crouton.makeText(getActivity(), getString(R.string.connection_error_occurred), Style.ALERT).show();
            }
        });

    }

}
