/*
 * Lists the news items flagged as read-it-later, taken from FlagHandler rather than the network.
 * The user can swipe an item away to remove its flag, and a single-step undo restores both the
 * flag and the row.
 */
package com.dalvenor.app.user;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dalvenor.app.R;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.news_list.NewsListAdapter;
import com.dalvenor.app.news_list.NewsListFragment;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaditlaterFragment extends NewsListFragment {

    public ReaditlaterFragment() {
        super("readitlater");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get news
        FlagHandler flagHandler = new FlagHandler(getActivity());
        // All data is loaded up front here, so paging is turned off and the list is marked as
        // already loaded; the base swipe setting is switched off, and onCreateView installs its
        // own SwipeDismissList.
        data = flagHandler.getAllFlags(FlagHandler.READITLATER_FLAG);
        setDataLoaded(true);
        setLoadMore(false);
        setSwipeDismiss(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);


        if (data.size() == 0) {
            showPageMessage(getString(R.string.blank_readitlater));
        }

        swipeList = new SwipeDismissList(lv, new SwipeDismissList.OnDismissCallback() {

            public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {
                // remove element from array
                HashMap<String, String> item = null;
                try {
                    // List positions run one ahead of NewsListAdapter.data, so row 3 maps to index
                    // 2; an out-of-range index is caught and leaves item null, so nothing is
                    // removed.
                    item = NewsListAdapter.data.get(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item != null) {
                    // The flag and the badge change only while the item is still flagged, so one
                    // item cannot lower the badge count twice.
                    if (flagHandler.isFlaged(item.get("id"), FlagHandler.READITLATER_FLAG)) {
                        flagHandler.remove(item.get("id"), FlagHandler.READITLATER_FLAG);
                        flagHandler.badgeDecrement(1);
                    }
                    NewsListAdapter.data.remove(position - 1);
                    adapter.notifyDataSetChanged();
                }

                final HashMap<String, String> finalItem = item;
                return new SwipeDismissList.Undoable() {

                    public String getTitle() {
                        return "حذف شد!";
                    }

                    public void undo() {
                        // undo deletion
                        if (!flagHandler.isFlaged(finalItem.get("id"), FlagHandler.READITLATER_FLAG)) {
                            // Undo mirrors the dismiss: the flag and badge are restored only if
                            // the flag is missing, and the item goes back at the index it was
                            // removed from.
                            flagHandler.add(finalItem, FlagHandler.READITLATER_FLAG);
                            flagHandler.badgeIncreament(1);
                        }
                        NewsListAdapter.data.add(position - 1, finalItem);
                        adapter.notifyDataSetChanged();
                    }

                    public void discard() {
                        Log.w("DISCARD", "item " + finalItem + " now finally discarded");
                    }
                };
            }

            public boolean canDismiss(AbsListView listView, final int position) {
                return true;
            }

        }, SwipeDismissList.UndoMode.SINGLE_UNDO);


        return view;
    }
}
