/*
 * Builds the charge widget's views and wires three buttons to place calls to fixed dial codes.
 * Each code becomes a tel: URI wrapped in an immutable PendingIntent, and the finished RemoteViews
 * are pushed to every instance of this provider through its ComponentName.
 */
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

        // Updating by ComponentName rather than by widgetIDs applies the same views to all placed
        // instances.
        ComponentName provider = new ComponentName(context, ChargeProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_charge_summary);

        String creditCode = "*140*1#";
        // Uri.encode turns the trailing # into %23, so *140*1# becomes tel:*140*1%23; left raw, #
        // would start a URI fragment. ACTION_CALL dials without the dialer asking for confirmation
        // and needs the CALL_PHONE permission.
        Intent creditIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(creditCode)));
        PendingIntent creditPendingIntent = PendingIntent.getActivity(context, 0, creditIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.credit, creditPendingIntent);

        String buyChargeCode = "*789*2332*1#";
        Intent buyChargeIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(buyChargeCode)));
        // All three use request code 0, but their data URIs differ, so the system keeps them as
        // separate PendingIntents instead of FLAG_UPDATE_CURRENT overwriting one with another.
        PendingIntent buyChargePendingIntent = PendingIntent.getActivity(context, 0, buyChargeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.buy_charge, buyChargePendingIntent);

        String repeatBuyCode = "*789*2332*3#";
        Intent repeatBuyIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(repeatBuyCode)));
        PendingIntent repeatBuyPendingIntent = PendingIntent.getActivity(context, 0, repeatBuyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.repeat_buy, repeatBuyPendingIntent);

        appWidgetManager.updateAppWidget(provider, remoteViews);
    }
}
