/*
 * Photo viewer for one news item, which arrives as the parcelable "newsItem" extra. Its images are
 * added to the pager and the first one is shown. Tapping the bottom bar opens NewsDetailActivity
 * with the same item. Social data is then fetched, and on success it binds the like and dislike
 * buttons, shows the comment count and sets up sharing. Like and dislike taps update the item and
 * buttons at once through the mark methods, send the request, and call the opposite mark method if
 * the request fails. The set state methods restyle the buttons, and they change the item only when
 * viewOnly is false.
 */
package com.dalvenor.app.NewsDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.PhotoView.PhotoViewActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class NewsPhotoActivity extends PhotoViewActivity {
    final String title = "نمایش تصویر خبر";
    Tracker tracker;
    private NewsItem newsItem;
    private Button likeButton;
    private Button dislikeButton;
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Assumed present: every later step dereferences newsItem.
        newsItem = args.getParcelable("newsItem");

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.actionbar_progress);

        RelativeLayout displayBottom = (RelativeLayout) findViewById(R.id.actionbar_bottom);
        displayBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current newsItem, which by then may be the copy replaced by the
                // social data parse.
                Intent intent = new Intent(NewsPhotoActivity.this, NewsDetailActivity.class);

                intent.putExtra("newsItem", newsItem);
                startActivity(intent);
            }
        });

        String title = newsItem.getTitle();
        // Marks the item read as soon as its photos are opened.
        newsItem.setRead(true);
        newsItem.setTitle(title);

        ArrayList<String> images = newsItem.getImages();

        for (String image : images) {
            addImageUrl(image);
        }

        setListener(new PageListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });

        // All image URLs are added before the pager is built, and the page is always 0 regardless
        // of any extra.
        setupPager();
        loadSocialData();
        showPage(0);
    }

    // The news item itself is only changed when viewOnly is false
    private void setLikedState(boolean viewOnly) {
        // Both buttons stay null until bindSocialButtons runs, so calls made before social data
        // loads change neither the item nor the view.
        if (newsItem != null && likeButton != null) {
            if (!viewOnly)
                newsItem.setLikedAndCount(true);
            likeButton.setBackgroundResource(R.drawable.like_simple_dark_button_active);
            likeButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setUnlikedState(boolean viewOnly) {
        if (newsItem != null && likeButton != null) {
            if (!viewOnly)
                newsItem.setLikedAndCount(false);
            likeButton.setBackgroundResource(R.drawable.like_simple_dark_button_normal);
            likeButton.setTextColor(getResources().getColor(R.color.social_button_text));
        }
    }

    private void setDislikedState(boolean viewOnly) {
        if (newsItem != null && dislikeButton != null) {
            if (!viewOnly)
                newsItem.setDislikedAndCount(true);
            dislikeButton.setBackgroundResource(R.drawable.dislike_simple_dark_button_active);
            dislikeButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setUndislikedState(boolean viewOnly) {
        if (newsItem != null && dislikeButton != null) {
            if (!viewOnly)
                newsItem.setDislikedAndCount(false);
            dislikeButton.setBackgroundResource(R.drawable.dislike_simple_dark_button_normal);
            dislikeButton.setTextColor(getResources().getColor(R.color.social_button_text));
        }
    }

    /**
     * Asks "get/social/<id>" with comment_limit 0. The indicator is shown on start and hidden in
     * onFinish, whether the request succeeds or fails.
     */
    private void loadSocialData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_limit", "0");
        api.loadData("get/social/" + newsItem.getId(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseText = new String(response, "UTF-8");
                    // When the body is not a success response, the buttons are never bound, so no
                    // like or dislike handler is installed.
                    if (NewsParser.isSuccess(responseText)) {
                        // newsItem is replaced by the parse result, so later handlers read the
                        // server's liked, disliked and count values.
                        newsItem = NewsParser.parseSocial(responseText, newsItem);

                        bindSocialButtons();
                        showComment(String.valueOf(newsItem.getCommentCount()));
                        setupShareButton();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onFinish() {
                loadingIndicator.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Styles both buttons, shows their counts, draws their active or normal look from the item's
     * flags, and installs the click handlers.
     */
    private void bindSocialButtons() {
        dislikeButton = (Button) findViewById(R.id.dislike_button);
        likeButton = (Button) findViewById(R.id.like_button);

        likeButton.setTypeface(settings.typeface);
        likeButton.setVisibility(View.VISIBLE);
        dislikeButton.setTypeface(settings.typeface);
        dislikeButton.setVisibility(View.VISIBLE);

        int likeCount = newsItem.getLikeCount();
        int dislikeCount = newsItem.getDislikeCount();

        likeButton.setText(NumberFormatter.format(likeCount));
        dislikeButton.setText(NumberFormatter.format(dislikeCount));

        // viewOnly true draws the server state without calling setLikedAndCount, so the item's
        // counts are not touched while binding.
        if (newsItem.getLiked()) {
            setLikedState(true);
        } else {
            setUnlikedState(true);
        }

        if (newsItem.getDisliked()) {
            setDislikedState(true);
        } else {
            setUndislikedState(true);
        }

        // The buttons change at once and are rolled back if the request fails
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkLogin fails, nothing changes, but the like count text below is still
                // rewritten.
                if (auth.checkLogin()) {
                    if (newsItem.getLiked()) {
                        // Unlike path: the item and button change first, then the request is sent.
                        // Failure calls markLiked to restore the liked state.
                        markUnliked();
                        api.sendAction("post/unlike/" + newsItem.getId(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingIndicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                                markLiked();
                            }

                            @Override
                            public void onFinish() {
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Captured before the dislike is cleared, so the failure handler knows
                        // whether to restore it; it is final so the handler can read it.
                        final boolean wasDisliked = newsItem.getDisliked();
                        // Like and dislike exclude each other. Example: tapping like on a disliked
                        // item runs markUndisliked, refreshes the dislike count, then runs
                        // markLiked. If the request fails, markUnliked and markDisliked run in
                        // turn.
                        if (newsItem.getDisliked()) {
                            markUndisliked();
                            if (dislikeButton != null) {
                                dislikeButton.setText(NumberFormatter.format(newsItem.getDislikeCount()));
                            }
                        }

                        markLiked();
                        api.sendAction("post/like/" + newsItem.getId(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingIndicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                                markUnliked();
                                // the dislike that the like cleared comes back too
                                if (wasDisliked) {
                                    markDisliked();
                                    dislikeButton.setText(NumberFormatter.format(newsItem.getDislikeCount()));
                                }
                            }

                            @Override
                            public void onFinish() {
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                // Runs right after the request is queued, not when it completes. The text
                // therefore reflects the optimistic count read back from the item.
                likeButton.setText(NumberFormatter.format(newsItem.getLikeCount()));
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (auth.checkLogin()) {
                    // Undislike path mirrors unlike: change first, request second, markDisliked on
                    // failure.
                    if (newsItem.getDisliked()) {
                        markUndisliked();
                        api.sendAction("post/undislike/" + newsItem.getId(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingIndicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                                markDisliked();
                            }

                            @Override
                            public void onFinish() {
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // A liked item loses its like before the dislike is set, and the like
                        // count text is refreshed at once.
                        if (newsItem.getLiked()) {
                            markUnliked();
                            if (likeButton != null) {
                                likeButton.setText(NumberFormatter.format(newsItem.getLikeCount()));
                            }
                        }

                        markDisliked();
                        api.sendAction("post/dislike/" + newsItem.getId(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                loadingIndicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                                // On failure only the dislike is undone.
                                markUndisliked();
                            }

                            @Override
                            public void onFinish() {
                                loadingIndicator.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                // Rewritten on every tap, including when the login check fails.
                dislikeButton.setText(NumberFormatter.format(newsItem.getDislikeCount()));
            }
        });
    }

    /**
     * The mark methods pass viewOnly false, so they change both the item's state and counts and
     * the button look.
     */
    private void markLiked() {
        setLikedState(false);
    }

    private void markUnliked() {
        setUnlikedState(false);
    }

    private void markDisliked() {
        setDislikedState(false);
    }

    private void markUndisliked() {
        setUndislikedState(false);
    }

    @Override
    protected void onResume() {
        // Sends the screen view again on each return to this viewer.
        super.onResume();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
