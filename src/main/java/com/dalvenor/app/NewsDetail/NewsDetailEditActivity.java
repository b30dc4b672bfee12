/*
 * Gives an admin screen for one item, named by the "id" extra, and sends admin requests about it.
 * onCreate binds the views and gives them the shared typeface. If the "type" extra is "tag" it
 * shows the three tag buttons; otherwise it shows the comment, publish and notification controls.
 * Each button gets a listener built with this activity and the id. broadcastNews and removeTag are
 * package-visible entry points that show progressBar, send a request through the inherited api
 * client and pass the response to a callback object.
 */
package com.dalvenor.app.NewsDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;

import java.util.HashMap;

public class NewsDetailEditActivity extends BaseActivity {
    /**
     * Shown by broadcastNews and removeTag before their requests; nothing in this class hides it
     * again.
     */
    ProgressBar progressBar;
    private TextView titleView;
    Button unpublishButton;
    Button recommendButton;
    Button breakingButton;
    Button notificationButton;
    Button messageButton;
    EditText notificationTitleEdit;
    EditText notificationDescriptionEdit;
    /**
     * Read only when broadcastNews runs, so its state at send time decides the send_to_all value.
     */
    private CheckBox sendToAllCheckBox;
    LinearLayout checkboxWrapper;
    private Button tagRemoveButton;
    private Button tagRemoveExcludeButton;
    private Button tagShowButton;
    Button commentDisableButton;
    Button commentReadButton;
    Button commentReadWriteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_edit);

        titleView = (TextView) findViewById(R.id.title);
        tagRemoveButton = (Button) findViewById(R.id.tag_remove);
        tagRemoveExcludeButton = (Button) findViewById(R.id.tag_remove_exclude);
        tagShowButton = (Button) findViewById(R.id.tag_show);
        commentDisableButton = (Button) findViewById(R.id.comment_disable);
        commentReadButton = (Button) findViewById(R.id.comment_read);
        commentReadWriteButton = (Button) findViewById(R.id.comment_read_write);
        unpublishButton = (Button) findViewById(R.id.news_unpublish);
        recommendButton = (Button) findViewById(R.id.news_recommend);
        breakingButton = (Button) findViewById(R.id.news_breaking);
        notificationButton = (Button) findViewById(R.id.news_notification);
        messageButton = (Button) findViewById(R.id.news_message);
        notificationTitleEdit = (EditText) findViewById(R.id.news_notification_title);
        notificationDescriptionEdit = (EditText) findViewById(R.id.news_notification_description);
        sendToAllCheckBox = (CheckBox) findViewById(R.id.news_notification_send_to_all);
        checkboxWrapper = (LinearLayout) findViewById(R.id.checkbox_wrapper);
        // Only buttons and edit fields get the shared typeface; titleView, the checkbox and
        // progressBar keep the layout's font.
        commentDisableButton.setTypeface(style.typeface);
        commentReadButton.setTypeface(style.typeface);
        commentReadWriteButton.setTypeface(style.typeface);
        tagRemoveButton.setTypeface(style.typeface);
        tagRemoveExcludeButton.setTypeface(style.typeface);
        tagShowButton.setTypeface(style.typeface);
        unpublishButton.setTypeface(style.typeface);
        recommendButton.setTypeface(style.typeface);
        breakingButton.setTypeface(style.typeface);
        messageButton.setTypeface(style.typeface);
        notificationButton.setTypeface(style.typeface);
        notificationTitleEdit.setTypeface(style.typeface);
        notificationDescriptionEdit.setTypeface(style.typeface);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The launching intent must carry extras: with none, getExtras returns null and the
        // getString call below throws NullPointerException.
        Bundle extras = getIntent().getExtras();
        final String id = extras.getString("id");
        String type = extras.getString("type");
        String title = extras.getString("title");
        titleView.setText(title);
        // A null type, or any value other than "tag", takes the else branch; only one group is
        // made visible here, and the other keeps the visibility set in the layout.
        if (type != null && type.equals("tag")) {
            tagRemoveButton.setVisibility(View.VISIBLE);
            tagRemoveExcludeButton.setVisibility(View.VISIBLE);
            tagShowButton.setVisibility(View.VISIBLE);
        } else {
            commentDisableButton.setVisibility(View.VISIBLE);
            commentReadButton.setVisibility(View.VISIBLE);
            commentReadWriteButton.setVisibility(View.VISIBLE);
            unpublishButton.setVisibility(View.VISIBLE);
            recommendButton.setVisibility(View.VISIBLE);
            breakingButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            notificationButton.setVisibility(View.VISIBLE);
            notificationTitleEdit.setVisibility(View.VISIBLE);
            notificationDescriptionEdit.setVisibility(View.VISIBLE);
            checkboxWrapper.setVisibility(View.VISIBLE);
            // Prefills the notification with a fixed default heading and uses the item title as
            // its body text, so both fields can still be edited before sending.
            notificationTitleEdit.setText("خبر فوری");
            notificationDescriptionEdit.setText(title);
        }
        // Listeners are attached to every button in both branches, so buttons of the hidden group
        // still carry one; only the tag-show listener also gets the full extras Bundle.
        unpublishButton.setOnClickListener(new UnpublishClickListener(this,id));
        recommendButton.setOnClickListener(new RecommendClickListener(this,id));
        breakingButton.setOnClickListener(new BreakingClickListener(this,id));
        commentDisableButton.setOnClickListener(new CommentDisableClickListener(this,id));
        commentReadButton.setOnClickListener(new CommentReadClickListener(this,id));
        commentReadWriteButton.setOnClickListener(new CommentReadWriteClickListener(this,id));
        tagShowButton.setOnClickListener(new TagShowClickListener(this,extras,id));
        notificationButton.setOnClickListener(new NotificationClickListener(this,id));
        messageButton.setOnClickListener(new MessageClickListener(this,id));
        tagRemoveButton.setOnClickListener(new TagRemoveClickListener(this,id));
        tagRemoveExcludeButton.setOnClickListener(new TagRemoveExcludeClickListener(this,id));
    }

    /**
     * sendAll is "1" when the checkbox is ticked and "0" otherwise; with "1" every control of the
     * non-tag group is hidden before the request, while with "0" they stay visible.
     */
    final void broadcastNews(String type, String id) {
        String sendAll = "0";
        if (sendToAllCheckBox.isChecked()) {
            sendAll = "1";
        }
        if (sendAll.equals("1")) {
            commentDisableButton.setVisibility(View.GONE);
            commentReadButton.setVisibility(View.GONE);
            commentReadWriteButton.setVisibility(View.GONE);
            unpublishButton.setVisibility(View.GONE);
            recommendButton.setVisibility(View.GONE);
            breakingButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            notificationButton.setVisibility(View.GONE);
            notificationTitleEdit.setVisibility(View.GONE);
            notificationDescriptionEdit.setVisibility(View.GONE);
            checkboxWrapper.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        // The id goes both into the request path and into the "nid" parameter; title and message
        // are the current text of the two edit fields, empty if cleared.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("send_to_all", sendAll);
        params.put("nid", id);
        params.put("title", notificationTitleEdit.getText().toString());
        params.put("message", notificationDescriptionEdit.getText().toString());
        // The callback is given sendAll, so it can tell which of the two cases above produced the
        // request.
        api.request("admin/broadcast_news/" + id, params, new BroadcastResponseCallback(this, sendAll));
    }

    /**
     * action becomes a path segment: action "remove_tag" with newsId "42" gives the path
     * "admin/remove_tag/42". Both remove buttons are hidden, so neither can be pressed again,
     * while tagShowButton stays as it was.
     */
    final void removeTag(String action, String newsId) {
        tagRemoveButton.setVisibility(View.GONE);
        tagRemoveExcludeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        api.request("admin/" + action + "/" + newsId, new TagRemoveResponseCallback(this));
    }
}
