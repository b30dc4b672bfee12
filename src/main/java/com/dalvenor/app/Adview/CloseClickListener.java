package com.dalvenor.app.Adview;

import android.view.View;

/** The ad bar's close button slides it away. */
class CloseClickListener implements View.OnClickListener {
    private final AdadView view;

    CloseClickListener(AdadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hide(true);
    }
}
