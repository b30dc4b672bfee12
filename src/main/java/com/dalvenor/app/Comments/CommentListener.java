package com.dalvenor.app.Comments;

import com.dalvenor.app.model.Comment;

/** What the comments screen hears from its comment dialog. */
public interface CommentListener {
    void onActionStarted();

    void onReplyRequested(Comment comment);

    void onCommentsChanged(boolean highlightLast, int scrollToPosition);

    void onActionFinished();
}
