package com.dalvenor.app.Model;

/** A comment kept with a news item (NewsItem.getComments); nothing reads its fields yet. */
public class CommentItem {
}
