/*
 * Screen showing the terms of service. Its layout is built in code: the HTML string resource is
 * rendered in the app's typeface in a padded text view inside a scroll view, with a toolbar
 * holding a title and a close button.
 */
package com.dalvenor.app.Activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;

/** The terms of service of the app. */
public class TermOfServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView terms = new TextView(this);
        // The padding is in raw pixels, not scaled by density.
        terms.setPadding(32, 32, 32, 32);
        terms.setTypeface(textFormatter.typeface);
        // Html.fromHtml turns the resource's markup into styled text.
        terms.setText(Html.fromHtml(getString(R.string.terms_of_service)));
        ScrollView page = new ScrollView(this);
        page.addView(terms);
        setContentView(page);
        ToolbarBuilder toolbar = new ToolbarBuilder();
        toolbar.setTitle(getString(R.string.terms_title));
        // The close button calls closeActivity rather than finish.
        toolbar.setCloseButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }
}
