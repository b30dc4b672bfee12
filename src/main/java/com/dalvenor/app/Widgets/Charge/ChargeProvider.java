package com.dalvenor.app.Widgets.Charge;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dalvenor.app.R;

public class ChargeProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIDs) {

        ComponentName provider = new ComponentName(context, ChargeProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_charge_summary);

        String phoneNumber = "*140*1#";
        Intent creditIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNumber)));
        PendingIntent creditPendingIntent = PendingIntent.getActivity(context, 0, creditIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.credit, creditPendingIntent);

        String phoneNumber2 = "*789*2332*1#";
        Intent buyInternetIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNumber2)));
        PendingIntent buyInternetPendingIntent = PendingIntent.getActivity(context, 0, buyInternetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.buy_charge, buyInternetPendingIntent);

        String phoneNumber3 = "*789*2332*3#";
        Intent repeatBuy = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNumber3)));
        PendingIntent repeatBuyPendingIntent = PendingIntent.getActivity(context, 0, repeatBuy, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.repeat_buy, repeatBuyPendingIntent);

        appWidgetManager.updateAppWidget(provider, remoteViews);
    }
}
