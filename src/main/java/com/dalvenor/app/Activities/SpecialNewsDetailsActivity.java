package com.dalvenor.app.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalvenor.app.NewsDetail.NewsDetailActivity;

/** The detail of a special news: the detail screen, given the list's date and source. */
public class SpecialNewsDetailsActivity extends NewsDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("time", intent.getStringExtra("date")).putExtra("taxonomy_name", intent.getStringExtra("source"));
        super.onCreate(savedInstanceState);
    }
}
