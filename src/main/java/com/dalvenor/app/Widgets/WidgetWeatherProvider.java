/*
 * Widget provider that, on each update, writes the current time as text into the weather widget
 * layout.
 */
package com.dalvenor.app.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.dalvenor.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WidgetWeatherProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // MEDIUM time style in the device locale, which gives hours, minutes and seconds, such as
        // "3:05:12 PM" in a US locale.
        DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_summary);
        ComponentName watchWidget = new ComponentName(context, WidgetWeatherProvider.class);
        remoteViews.setTextViewText(R.id.weather_temp, "Time = " + df.format(new Date()));
        // Updating by ComponentName instead of appWidgetIds pushes the same views to every placed
        // instance of this widget.
        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
    }

}
