package com.dalvenor.app.Model;

import com.dalvenor.app.model.Comment;

/** A comment kept with a news item (NewsItem.getComments). */
public class CommentItem extends Comment {
}
