/*
 * Shows one comment in the shared alert layout, with its writer as title and its message as body,
 * and adds a reply button to the layout's button row.
 */
package com.dalvenor.app.Comments;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.model.Comment;

/** A comment in full, with a button to answer it. */
public class CommentDialog extends Dialog {

    public CommentDialog(final CommentsActivity activity, final Comment comment, int position) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(comment.getUserName());
        ((TextView) findViewById(R.id.message)).setText(comment.getMessage());
        Button reply = new Button(activity);
        reply.setText("پاسخ");
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the activity is told, so whatever the reply opens is
                // not covered by it.
                dismiss();
                activity.onReplyRequested(comment);
            }
        });
        ((ViewGroup) findViewById(R.id.buttons_wrapper)).addView(reply);
    }
}
