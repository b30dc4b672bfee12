package com.dalvenor.app.NewsDetail;

import com.dalvenor.app.base.BaseActivity;

/**
 * The newer detail screen, which the lists start with a Parcelable "newsItem". The older detail
 * screen (news_detail) is still to be joined into it: until then it shows only its title bar.
 */
public class NewsDetailActivity extends BaseActivity {
}
