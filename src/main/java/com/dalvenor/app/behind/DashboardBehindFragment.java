package com.dalvenor.app.behind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.dashboard.setup.DashboardSetupFragment;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.fragments.AboutFragment;
import com.dalvenor.app.fragments.ChangelogFragment;
import com.dalvenor.app.fragments.ContactFragment;
import com.dalvenor.app.fragments.DonateFragment;
import com.dalvenor.app.fragments.SettingsActivity;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.search.SearchFragment;
import com.dalvenor.app.user.AccountFragment;
import com.dalvenor.app.user.BookmarksFragment;
import com.dalvenor.app.user.CustomizeSourcesFragment;
import com.dalvenor.app.user.LoginFragment;
import com.dalvenor.app.user.ReaditlaterFragment;
import com.dalvenor.app.user.RegisterFragment;
import com.dalvenor.app.user.SessionManager;
import com.dalvenor.app.user.Sync;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DashboardBehindFragment extends SherlockFragment {

    public DashboardBehindListAdapter adapter;
    SessionManager sessionManager;
    Api api;
    Common common;
    FlagHandler flagHandler;
    ImageView syncIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        common = new Common(getActivity());
        flagHandler = new FlagHandler(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View behindFragment = inflater.inflate(R.layout.dashboard_behind, null);

        api = new Api(getActivity());
        syncIcon = (ImageView) behindFragment.findViewById(R.id.sync_icon);
        String name;
        if (sessionManager.isLoggedIn()) {
            HashMap<String, String> user = sessionManager.getCurrentUser();
            name = user.get("name");
            if (name.equals("false")) // if name is not set
                name = "";
        } else {
            name = "مهمان";
        }
        syncIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    Sync sync = new Sync(getActivity());
                    sync.doAll(behindFragment);
                } else {
                    Toast.makeText(getActivity(), R.string.sync_need_login, Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView userName = (TextView) behindFragment.findViewById(R.id.user_name);
        userName.setText(name + " عزیز خوش آمدید! ");

        String dashboardBehindXML = Utilities.readLocalXml(getActivity(), "dashboard_behind");
        final ArrayList<HashMap<String, String>> dashboardBehindList = Utilities.behindXmlToArray(dashboardBehindXML);
        ArrayList<HashMap<String, String>> visibleItems = normalizeList(dashboardBehindList);

        HashMap<String, String> count = new HashMap<String, String>();

        int bookmarkUnreadCount = flagHandler.getFlagsUnreadCount(FlagHandler.BOOKMARK_FLAG);
        int readitlaterUnreadCount = flagHandler.getFlagsUnreadCount(FlagHandler.READITLATER_FLAG);
        int newMessagesCount = common.getSharedPreferences().getInt("newMessagesCount", 0);

        common.resetBadge();
        count.put("bookmarks", String.valueOf(bookmarkUnreadCount));
        count.put("readitlater", String.valueOf(readitlaterUnreadCount));
        count.put("messages", String.valueOf(newMessagesCount));

        common.badgeIncrement(bookmarkUnreadCount);
        common.badgeIncrement(readitlaterUnreadCount);
        common.badgeIncrement(newMessagesCount);

        adapter = new DashboardBehindListAdapter(getActivity(), visibleItems, sessionManager.isLoggedIn(), count);
        final ListView dashboardBehindListView = (ListView) behindFragment.findViewById(R.id.behind_list);
        dashboardBehindListView.setAdapter(adapter);

        dashboardBehindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                boolean startIntent = false;
                Class<?> intentClass = null;

                if (getActivity() != null) {

                    MainActivity mainActivity = (MainActivity) getActivity();

                    try {

                        HashMap<String, String> item = DashboardBehindListAdapter.data.get(position);
                        String selectedId = item.get("id");
                        if (item.get("needLogin").equals("true") && !sessionManager.isLoggedIn()) {
                            Toast.makeText(getActivity(), R.string.service_need_login, Toast.LENGTH_LONG).show();
                        } else {
                            if (selectedId.equals("customize_dashboard")) {
                                switchAcitivityContent(new DashboardSetupFragment(), item.get("title"));
                            } else if (selectedId.equals("dashboard_mode_switch")) {
                                common.dashboardTypeToggle();
                                adapter.notifyDataSetChanged();
                                recreateDashboard();
                            } else if (selectedId.equals("add_topic")) {
                                switchViewPagerCurrent(1);
                            } else if (selectedId.equals("search")) {
                                switchAcitivityContent(new SearchFragment(), item.get("title"));
                            } else if (selectedId.equals("signin")) {
                                switchAcitivityContent(new LoginFragment(), item.get("title"));
                            } else if (selectedId.equals("signup")) {
                                switchAcitivityContent(new RegisterFragment(), item.get("title"));
                            } else if (selectedId.equals("account")) {
                                switchAcitivityContent(new AccountFragment(), item.get("title"));
                            } else if (selectedId.equals("messages")) {
                                mainActivity.switchToNews(new NewsListFragment("18990"), "پیام ها");
                            } else if (selectedId.equals("bookmarks")) {
                                mainActivity.switchToNews(new BookmarksFragment(), item.get("title"));
                            } else if (selectedId.equals("readitlater")) {
                                mainActivity.switchToNews(new ReaditlaterFragment(), item.get("title"));
                            } else if (selectedId.equals("customize_source")) {
                                switchAcitivityContent(new CustomizeSourcesFragment(), item.get("title"));
                            } else if (selectedId.equals("contact")) {
                                switchAcitivityContent(new ContactFragment(), item.get("title"));
                            } else if (selectedId.equals("donate")) {
                                switchAcitivityContent(new DonateFragment(), item.get("title"));
                            } else if (selectedId.equals("about")) {
                                switchAcitivityContent(new AboutFragment(), item.get("title"));
                            } else if (selectedId.equals("changelog")) {
                                switchAcitivityContent(new ChangelogFragment(), item.get("title"));
                            } else if (selectedId.equals("settings")) {
                                (getActivity()).startActivity(new Intent(getActivity(), SettingsActivity.class));
                            } else if (selectedId.equals("share")) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_message));
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.app_share_title)));
                            } else if (selectedId.equals("tour")) {
                                getActivity().getSharedPreferences("showcase_internal", getActivity().MODE_PRIVATE).edit().clear().commit();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            if (startIntent == true) {
                                (getActivity()).startActivity(new Intent(getActivity(), intentClass));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return behindFragment;
    }

    private ArrayList<HashMap<String, String>> normalizeList(ArrayList<HashMap<String, String>> dashboardBehindList) {

        for (Iterator<HashMap<String, String>> iterator = dashboardBehindList.iterator(); iterator.hasNext(); ) {
            HashMap<String, String> item = iterator.next();
            if (sessionManager.isLoggedIn()) {
                if (item.get("showIfLogined").equals("false")) {
                    iterator.remove();
                }
            } else {
                if (item.get("showIfLogined").equals("true")) {
                    iterator.remove();
                }
            }

        }
        return dashboardBehindList;
    }


    private void switchAcitivityContent(Fragment fragment, String title) {
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(fragment, title);
        }
    }

    private void switchViewPagerCurrent(int item) {
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setCurrent(item);
        }
    }


    private void recreateDashboard() {
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.createDashboardPager();
        }
    }


}
