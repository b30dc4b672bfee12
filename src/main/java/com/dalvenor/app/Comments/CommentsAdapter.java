/*
 * Backs a list view with a list of comments, one platform two-line row each: the writer's name
 * above, the message below.
 */
package com.dalvenor.app.Comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenor.app.model.Comment;

import java.util.ArrayList;

/** Rows of the comments: who wrote it, then what. */
public class CommentsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference: changes the owner makes show once the list view is told of them.
     */
    private final ArrayList<Comment> comments;

    public CommentsAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public Comment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the comments' own ids, not positions, so they stay with a comment when
        // others are added above it.
        return comments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same platform layout, so any recycled row can be refilled as it is.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(comments.get(position).getUserName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(comments.get(position).getMessage());
        return row;
    }
}
