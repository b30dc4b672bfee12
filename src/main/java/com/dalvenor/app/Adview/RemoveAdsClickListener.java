package com.dalvenor.app.Adview;

import android.content.Intent;
import android.view.View;

import com.dalvenor.app.Activities.RemoveAdsActivity;

/** "Remove ads" on the ad bar opens the screen that buys them off. */
class RemoveAdsClickListener implements View.OnClickListener {
    private final AdadView view;

    RemoveAdsClickListener(AdadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.getContext().startActivity(new Intent(view.getContext(), RemoveAdsActivity.class));
    }
}
