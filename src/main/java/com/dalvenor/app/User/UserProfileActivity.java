/*
 * Reuses the news list screen in user mode to show a profile: the list type is set before
 * super.onCreate, the raw response is parsed into users, and the first user drives a header with
 * name, avatar, cover and edit buttons. The edit buttons open the photo and account screens for a
 * result, and a matching result code reloads the list. The profile counts as the user's own when
 * the logged-in user id equals newsId parsed as an integer. That check decides whether the edit
 * buttons show and which empty-list message appears.
 */
package com.dalvenor.app.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.NewsDetail.NewsGalleryActivity;
import com.dalvenor.app.NewsList.NewsListActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.UserInfo;
import com.dalvenor.app.ui.LoadingHelper;

import java.util.ArrayList;

public class UserProfileActivity extends NewsListActivity {
    final String screenName = "صفحه\u200cی کاربر";
    Tracker tracker;

    @Override
    public void onSectionReady(Object object) {
        // The cast expects a UserInfo from onRawResponse; headerView is inflated fresh on each
        // call, replacing any earlier header.
        final UserInfo userInfo = (UserInfo) object;
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.news_list_header_user, null);

        ImageView cover = (ImageView) headerView.findViewById(R.id.cover);
        ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        Button editButton = (Button) headerView.findViewById(R.id.edit_button);
        Button editPhotoButton = (Button) headerView.findViewById(R.id.edit_photo);

        editButton.setTypeface(textHelper.typeface);
        editPhotoButton.setTypeface(textHelper.typeface);
        editButton.setText(textHelper.localize("ویرایش حساب"));
        editPhotoButton.setText(textHelper.localize("تغییر عکس"));

        // editing is only offered on the logged-in user's own profile
        if (!apiClient.isLoggedIn() || apiClient.getUserId() != Integer.valueOf(newsId).intValue()) {
            // Both conditions must hold to keep the buttons; e.g. logged in as user 12 while
            // viewing newsId "15" hides both.
            editButton.setVisibility(View.GONE);
            editPhotoButton.setVisibility(View.GONE);
        }

        title.setText(userInfo.getName());

        // The cover is cleared first and loaded only in the avatar branch, so a user without an
        // avatar shows an empty cover.
        cover.setImageBitmap(null);

        if (userInfo.hasAvatar()) {
            Glide.with(this).load(userInfo.getAvatarUrl()).into(avatar);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UserProfileActivity.this, NewsGalleryActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(userInfo.getAvatarUrl());
                    intent.putExtra("images", images);
                    intent.putExtra("title", userInfo.getName());

                    startActivity(intent);
                }
            });

            Glide.with(this).load(userInfo.getCoverUrl()).into(cover);
        } else {

            avatar.setImageResource(R.drawable.list_header_logo_default);
            // Without an avatar, the default logo is shown and tapping it does nothing.
            avatar.setOnClickListener(null);
        }

        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(UserProfileActivity.this, ChangeImageActivity.class), 105);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(UserProfileActivity.this, AccountActivity.class), 106);
            }
        });

        // Called directly once the header is built, instead of waiting for a real focus change.
        onWindowFocusChanged(true);
    }

    @Override
    public void onRawResponse(String result) {
        // Existing sections are cleared before parsing; an empty user list leaves the header
        // unbuilt.
        clearSections();

        ArrayList<UserInfo> userList = NewsParser.parseUserList(result);

        if (userList.size() > 0) {
            onSectionReady(userList.get(0));
        }
    }

    @Override
    public void onLatestEmpty() {
        // The empty-message view may be missing from the header layout, hence the null check; the
        // adapter is created and the loader hidden either way.
        TextView emptyMessage = (TextView) headerView.findViewById(R.id.empty_message);

        if (emptyMessage != null) {
            emptyMessage.setVisibility(View.VISIBLE);

            if (apiClient.isLoggedIn() && apiClient.getUserId() == Integer.valueOf(newsId).intValue()) {
                emptyMessage.setText(R.string.list_empty_profile_own);
            } else {
                emptyMessage.setText(R.string.list_empty_profile);
            }
        }

        createAdapter();
        LoadingHelper.hide(contentRoot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode alone: 105 reloads the list, and 106 first reads a "name" extra
        // to retitle the toolbar and activity, keeping the old title when the name is empty or
        // missing.
        if (resultCode == 105) {
            resetList();
        } else if (resultCode == 106) {
            String name = data.getExtras().getString("name");

            if (name != null && !name.equals("")) {
                toolbarHelper.setTitle(name);
                setTitle(name);
            }

            resetList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        setListType(LIST_TYPE_USER);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the tracker again, then repeats the two calls from onCreate on every resume.
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
