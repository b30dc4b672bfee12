/*
 * Screen for reordering the dashboard items by dragging. The items come from a DashboardController
 * and are shown through SetupAdapter in a drag-sort list. Its controller allows sorting but not
 * removal, and a drag starts when the handle is pressed. Each drop moves the item inside the
 * adapter's list, redraws the rows, saves the whole list through the controller and raises
 * AppConfig.dashboardChanged. A toolbar close button ends the screen.
 */
package com.dalvenor.app.Dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.model.DashboardItem;
import com.dalvenor.app.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class DashboardSetupActivity extends BaseActivity {
    final String title = "تنظیمات داشبورد";
    DashboardController dashboardData;
    SetupAdapter adapter;
    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        // Created after super.onCreate and before the list is built, because the adapter is filled
        // from its items.
        dashboardData = new DashboardController(this);

        setContentView(R.layout.dashboard_setup);

        DragSortListView setupList = (DragSortListView) this.findViewById(R.id.drag_list);
        setupList.setDropListener(dropListener);
        // The same controller is installed as both float view manager and touch listener below.
        // One object therefore watches touches on the drag handle and supplies the floating row
        // being dragged.
        DragSortController controller = new DragSortController(setupList);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        // ON_DOWN starts the drag as soon as the handle is touched, with no long press needed.
        controller.setDragInitMode(DragSortController.ON_DOWN);

        setupList.setFloatViewManager(controller);
        setupList.setOnTouchListener(controller);
        ArrayList<DashboardItem> items = dashboardData.getItems();
        // The adapter keeps the list returned by getItems. Drops reorder that same list, and it is
        // what saveItems later receives.
        adapter = new SetupAdapter(items);
        setupList.setAdapter(adapter);

        ToolbarBuilder toolbar = new ToolbarBuilder();
        toolbar.setTitle("مرتب سازی پیشخوان");
        toolbar.addButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Moves the dropped item to its new place and saves the new order
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                // Removes first, then inserts, so the target index counts positions after the
                // removal. Example: [A,B,C,D] with drop(0,2) becomes [B,C,D] and then [B,C,A,D].
                @Override
                public void drop(int from, int to) {
                    DashboardItem item = adapter.getItemAt(from);

                    adapter.removeItem(from);
                    adapter.insertItem(item, to);
                    adapter.notifyDataSetChanged();

                    // Every drop writes the full current order, not just the moved item.
                    dashboardData.saveItems(adapter.items);

                    // Flag raised after each drop; nothing in this screen clears it.
                    AppConfig.dashboardChanged = true;
                }
            };

    private class SetupAdapter extends BaseAdapter {
        public ArrayList<DashboardItem> items;
        LayoutInflater inflater;

        private SetupAdapter(ArrayList<DashboardItem> items) {
            this.items = items;

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void removeItem(int index) {
            items.remove(index);
        }

        void insertItem(DashboardItem item, int index) {
            items.add(index, item);
        }

        public DashboardItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the row position, so an item's id changes whenever it is moved.
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the text view is looked up only
            // when a row is first inflated.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.dashboard_setup_list_item, null);
                holder.textView = (TextView) v.findViewById(R.id.text);
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            // Each row shows only the item's title.
            String text = getItemAt(i).getTitle();
            holder.textView.setText(text);

            return v;
        }

        private class ViewHolder {
            TextView textView;
        }
    }
}
