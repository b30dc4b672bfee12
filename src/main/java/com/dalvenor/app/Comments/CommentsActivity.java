/*
 * Dialog-sized screen that lists the comments of one news item and posts new comments or replies.
 * onCreate sizes the window, binds views and finds the news id. The id comes from a push deep
 * link, which also cancels its notification and may set a comment to highlight and a reply target,
 * or from a NewsItem extra. onCreate then wires list clicks to CommentDialog and the send button
 * to the post request before the first load. loadComments fetches every comment in the chosen
 * sort, enables or disables the input from the commenting flag, and rebuilds the adapter and the
 * parallel id list. It then jumps to the highlighted comment or a requested position. Adapter and
 * dialog actions come back through the CommentListener callbacks, and a successful post reloads
 * the list.
 */
package com.dalvenor.app.Comments;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.Utilities.XmlParser;
import com.dalvenor.app.base.BaseActivity2;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.model.Comment;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.ui.LoadingHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CommentsActivity extends BaseActivity2 implements CommentListener {

    final String title = "نظرها";
    /**
     * Only the starting value of sortOrder; bindViews overwrites it from appHelper before any
     * request.
     */
    public static String defaultSort = "loved";
    Tracker tracker;
    /**
     * Set from the deep link's "cid"; 0 means nothing to highlight. onCommentsChanged resets it so
     * later reloads stop jumping back to it.
     */
    private int highlightCommentId;
    /**
     * replyToId 0 means a top-level comment and becomes the last segment of the post URL;
     * replyToUserId is only read while replyToId is non-zero.
     */
    private int replyToId, replyToUserId;
    private ListView commentsList;
    private EditText messageInput;
    private TextView sendButton;
    private TextView replyToView;
    private ArrayList<Comment> comments;
    private CommentsAdapter commentsAdapter;
    /**
     * Mirrors comments in the same order, so indexOf on an id gives its list position.
     */
    private ArrayList<Integer> commentIds = new ArrayList<>();
    private TextView commentsCount;
    private String sortOrder = defaultSort;
    private String newsId;
    private RelativeLayout container;
    private boolean commentsEnabled = false;
    private LoadingHelper.RetryListener retryListener = new LoadingHelper.RetryListener() {
        @Override
        public void onRetry() {
            LoadingHelper.hide(container);
            refreshComments();
        }
    };

    /**
     * With scrollToEnd the target is the last index of the current adapter, taken before the
     * reload, e.g. 10 comments give 9. That branch needs commentsAdapter to exist already, while
     * refreshComments passes false and needs none.
     */
    private void reloadComments(boolean scrollToEnd) {
        loadComments(scrollToEnd, scrollToEnd ? commentsAdapter.getCount() - 1 : 0);
    }

    private void loadComments(final boolean scrollToEnd, final int scrollPosition) {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_limit", "all");
        params.put("sort", sortOrder);

        // "comment_limit"="all" asks for the whole list in one response, sorted by the current
        // sortOrder.
        apiClient.requestWithParams("get/social/" + newsId, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Detaching the adapter keeps the old list from showing under the loader.
                commentsList.setAdapter(null);
                LoadingHelper.showLoading(container, LoadingHelper.STYLE_FULL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String data = new String(responseBody, "UTF-8");
                    if (NewsParser.isValid(data)) {
                        LoadingHelper.hide(container);

                        // Whether commenting is open is decided by the server response on every
                        // load, not only once.
                        commentsEnabled = NewsParser.isCommentingOpen(data);
                        if (commentsEnabled) {
                            messageInput.setHint(appHelper.formatText("نظر خود را بنویسید ..."));
                            messageInput.setEnabled(true);
                        } else {
                            messageInput.setHint(appHelper.formatText("نظرات بسته است."));
                            messageInput.setEnabled(false);
                        }

                        comments = NewsParser.parseComments(data);
                        // The displayed count comes from the response's commentCount element, not
                        // from the size of the parsed list.
                        Integer parsedCount = parseCommentCount(data);
                        // Must follow the assignment of comments above, since it copies their ids.
                        collectCommentIds();

                        commentsAdapter = new CommentsAdapter(CommentsActivity.this, comments);
                        commentsList.setAdapter(commentsAdapter);

                        // Zero covers a real count of zero as well as a missing or unparsable
                        // element, because parseCommentCount returns 0 in those cases.
                        if (parsedCount > 0) {
                            commentsCount.setText(NumberFormatter.format(parsedCount) + " نظر");
                        } else {
                            commentsCount.setText(getString(R.string.no_comment));
                        }

                        // A deep-link highlight takes precedence over scrollToEnd; the position
                        // comes from commentIds, which mirrors the adapter order.
                        if (highlightCommentId > 0) {
                            int index = commentIds.indexOf(highlightCommentId);
                            commentsList.setSelection(index);
                        } else if (scrollToEnd) {
                            // Posting defers the selection until the ListView has processed the
                            // new adapter, so the scroll is not lost.
                            commentsList.post(new Runnable() {
                                @Override
                                public void run() {
                                    commentsList.setSelection(scrollPosition);
                                }
                            });
                        }
                    } else {
                        LoadingHelper.showError(container, LoadingHelper.STYLE_FULL, getString(R.string.loading_data_failed_with_retry), retryListener);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LoadingHelper.showError(container, LoadingHelper.STYLE_FULL, getString(R.string.connection_failed_retry), retryListener);
            }
        });
    }

    private void updateWindowSize() {
        // Both sides are 19/20 of the screen in integer math, e.g. 1080x1920 becomes 1026x1824.
        getWindow().setLayout(19 * ScreenUtils.getScreenWidth(this) / 20, 19 * ScreenUtils.getScreenHeight(this) / 20);
    }

    private void bindViews() {
        // Read before any request so the first load already uses the saved sort.
        sortOrder = appHelper.getCommentSort();

        container = (RelativeLayout) findViewById(R.id.container);

        commentsList = (ListView) findViewById(R.id.comments);

        messageInput = (EditText) findViewById(R.id.comment_message);
        messageInput.setTypeface(appHelper.typeface);
        messageInput.setHint(appHelper.formatText("نظر خود را بنویسید ..."));

        sendButton = (TextView) findViewById(R.id.comment_send);
        commentsCount = (TextView) findViewById(R.id.comments_count);

        replyToView = (TextView) findViewById(R.id.reply_to);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reloads without scrolling, which works even before any adapter exists.
     */
    private void refreshComments() {
        reloadComments(false);
    }

    private void collectCommentIds() {
        // keep the ids in the same order as the current comment list
        commentIds.clear();
        for (Comment comment : comments) {
            commentIds.add(comment.getId());
        }
    }

    /**
     * Parses the body as XML and reads the text of the first child of the first commentCount
     * element, e.g. <commentCount>12</commentCount> gives 12. Any exception, such as a parse
     * error, an empty element or non-numeric text, is printed and 0 is returned.
     */
    public Integer parseCommentCount(String data) {
        Integer count = 0;
        try {
            XmlParser xmlParser = new XmlParser();
            Document document = xmlParser.parse(data);
            if (document != null) {
                NodeList nl = document.getElementsByTagName("commentCount");
                if (nl.getLength() > 0) {
                    count = Integer.valueOf(nl.item(0).getFirstChild().getTextContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onActionStarted() {

    }

    @Override
    public void onReplyRequested(Comment comment) {
        showReplyTo(comment);
    }

    @Override
    public void onCommentsChanged(boolean highlightLast, int scrollToPosition) {
        highlightCommentId = 0;
        loadComments(highlightLast, scrollToPosition);
    }

    @Override
    public void onActionFinished() {

    }

    /**
     * Stores the reply target, shows its label and forces the keyboard open. Tapping the label
     * hides it and sets replyToId to 0, which is enough to cancel the reply because the mention
     * prefix is only added while replyToId is non-zero.
     */
    public void showReplyTo(Comment comment) {
        replyToUserId = comment.getUserId();
        replyToId = comment.getId();

        replyToView.setText(appHelper.formatText("پاسخ به " + comment.getUserName()));
        replyToView.setVisibility(View.VISIBLE);
        replyToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToView.setVisibility(View.GONE);
                replyToId = 0;
            }
        });

        messageInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the 19/20 window size so the dialog follows the new screen dimensions.
        updateWindowSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        // Runs after setContentView so the sizing applies to the inflated window.
        updateWindowSize();

        bindViews();

        Intent intent = getIntent();
        String pushLink = (intent.getData() != null) ? intent.getData().toString() : null;
        if (pushLink != null) {
            // Only links with this scheme are parsed; for them the news id, highlight and reply
            // target all come from query parameters.
            if (pushLink.startsWith("dalvenor://")) {
                newsId = Uri.parse(pushLink).getQueryParameter("id");

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The news id doubles as the notification id, so the push that opened this screen
                // is dismissed.
                manager.cancel(Integer.parseInt(newsId));

                String cid = Uri.parse(pushLink).getQueryParameter("cid");
                if (cid != null && !cid.equals("")) {
                    highlightCommentId = Integer.parseInt(cid);
                }

                // This local String shadows the int field; the field itself is set inside
                // showReplyTo through onReplyRequested.
                String replyToId = Uri.parse(pushLink).getQueryParameter("replyToUid");
                String replyToName = Uri.parse(pushLink).getQueryParameter("replyToName");
                if (replyToId != null && !replyToId.equals("")) {
                    Comment replyToComment = new Comment();
                    // The reply target reuses highlightCommentId, which is 0 when the link had no
                    // "cid".
                    replyToComment.setId(highlightCommentId);
                    replyToComment.setUserName(replyToName);
                    replyToComment.setUserId(Integer.parseInt(replyToId));
                    onReplyRequested(replyToComment);
                }
            }
        } else {
            // Without a data URI, the intent must carry a "newsItem" parcelable extra to supply
            // the id.
            NewsItem newsItem = intent.getExtras().getParcelable("newsItem");
            newsId = newsItem.getId();
        }

        commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A header row shifts click positions by one, so subtracting it makes the position
                // index the adapter's data.
                if (commentsList.getHeaderViewsCount() > 0) {
                    position -= 1;
                }
                Comment comment = commentsAdapter.getComment(position);
                CommentDialog dialog = new CommentDialog(CommentsActivity.this, comment, position);
                dialog.show();
            }
        });

        // The keyboard is hidden first. Nothing is sent when the user is logged out or the message
        // is empty, and canPostComment checks the current comments, showing the flood toast when
        // it refuses.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                HashMap<String, String> params = new HashMap<>();
                String message = messageInput.getText().toString();
                if (account.isLoggedIn()) {
                    if (!message.equals("")) {
                        if (appHelper.canPostComment(account.getUserId(), comments)) {
                            if (replyToId != 0) {
                                // Replies get a mention prefix, e.g. user 42 and "hi" give "[@#42]
                                // hi", posted to post/comment/<newsId>/<replyToId>.
                                message = "[@#" + replyToUserId + "] " + message;
                            }
                            params.put("message", message);
                            apiClient.requestWithParams("post/comment/" + newsId + "/" + replyToId, params, new AsyncHttpResponseHandler() {

                                // Created in onStart and dismissed in onFinish, which runs after
                                // both success and failure.
                                private ProgressDialog progressDialog;

                                @Override
                                public void onStart() {
                                    progressDialog = new ProgressDialog(CommentsActivity.this);
                                    progressDialog.setMessage(getString(R.string.sending_comment));
                                    progressDialog.show();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    try {
                                        String data = new String(responseBody, "UTF-8");
                                        // The input and reply state are cleared on any successful
                                        // response, before its content is checked.
                                        messageInput.setText("");
                                        replyToView.setVisibility(View.GONE);
                                        replyToId = 0;
                                        // Only the exact body "true" reloads the list; a body
                                        // starting with "message::" is toasted with that marker
                                        // removed, and any other body is ignored.
                                        if (data.equals("true")) {
                                            refreshComments();
                                        } else {
                                            if (data.startsWith("message::")) {
                                                Toast.makeText(CommentsActivity.this, data.replaceAll("message::", ""), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Toast.makeText(CommentsActivity.this, getString(R.string.sending_comment_failed), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFinish() {
                                    progressDialog.dismiss();
                                    // The button is re-enabled whatever the request's outcome.
                                    sendButton.setEnabled(true);
                                }
                            });
                        } else {
                            Toast.makeText(CommentsActivity.this, getString(R.string.comment_flood), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }


        });

        refreshComments();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter before the base class tears down releases the list's reference to
        // it.
        commentsList.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen view each time the screen returns to the foreground, in addition to the
        // one in onCreate.
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
