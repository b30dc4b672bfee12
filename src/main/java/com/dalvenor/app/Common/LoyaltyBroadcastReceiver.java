/*
 * Posts a reminder notification when the app has gone unused for several days. On boot it
 * schedules a daily 22:00 alarm whose intent carries notificationAction and targets this receiver,
 * so each firing comes back through onReceive to notifyIfInactive. notifyIfInactive reads the
 * last-view and last-news timestamps from the application preferences and picks at most one
 * message by how many days have passed. scheduleNotification and cancelNotification build
 * identical PendingIntents, which is what lets a reschedule replace the earlier alarm.
 */
package com.dalvenor.app.Common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalvenor.app.Activities.SystemMessageActivity;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.text.Localizer;
import com.dalvenor.app.network.Callback;
import com.dalvenor.app.util.AppUtils;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

public class LoyaltyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Both actions are matched in onReceive. notificationAction is also set on the alarm intents
     * in scheduleNotification and cancelNotification, so all three must use the same string.
     */
    private final String bootAction = "android.intent.action.BOOT_COMPLETED";
    private final String notificationAction = "dalvenor.intent.action.NOTIFICATION_NOW";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with a null action or any other action are ignored.
        if(intent.getAction() != null && intent.getAction().equals(bootAction)){
            scheduleNotification(context);
        }
        else if(intent.getAction() != null && intent.getAction().equals(notificationAction)){
            notifyIfInactive(context);
        }
    }

    private void notifyIfInactive(final Context context){
        // A missing "lastAppView" reads as 0, and the check below then skips all messages, so
        // nothing is sent until a view time has been stored.
        long lastViewTS = MainApplication.getInstance().getPreferences().getLong("lastAppView", 0);
        long lastUpdateTS = MainApplication.getInstance().getPreferences().getLong("lastNewsTime", 0);

        // Times are compared in seconds, since each threshold is days × 24 × 3600. The longest gap
        // is tested first so only one message is chosen. A last view 6.5 days ago fails the 7-day
        // test and gets the 6-day message. Gaps of 7 days or more repeat the 7-day message on
        // every daily alarm, and gaps under 4 days send nothing.
        if(lastViewTS > 0 && MainApplication.getInstance().isNotificationEnabled()) {
            if (AppUtils.currentTime() - (7 * 24 * 3600) > lastViewTS ) {
                //7 days inactive
                showNotification(context, "همچنان منتظر حضور شما هستیم، اگر این اعلان ها باعث مزاحمت می شود، می توانید از بخش تنظیمات اعلان ها را غیر فعال کنید.");

            } else if (AppUtils.currentTime() - (6 * 24 * 3600) > lastViewTS ) {
                //6 days inactive
                showNotification(context, "اگر کمبودی در برنامه احساس می کنید که باعث نارضایتی شما شده است، آنرا با ما در میان بگذارید.");

            } else if (AppUtils.currentTime() - (5 * 24 * 3600) > lastViewTS) {
                //5 days inactive
                if (AppUtils.isOnline(context)) {
                    // In the 5-day case a notification appears only if the device is online and
                    // the server reports a positive count of news since lastNewsTime. Offline or a
                    // zero count sends nothing that day.
                    MainApplication.getApi().get("get/news_count/" + lastUpdateTS, new Callback() {

                        @Override
                        public void receive(JSONObject result) {
                            //if there is something to see, show notification
                            if (result != null && result.optInt("count") > 0) {
                                showNotification(context, ("در " + Localizer.localize(1 + "") + " روز گذشته، تعداد " + Localizer.localize(result.optInt("count") + "") + " مطلب جدید به سایت آوانو اضافه شده است."));
                            }
                        }
                    });
                }

            } else if (AppUtils.currentTime() - (4 * 24 * 3600) > lastViewTS) {
                //4 days inactive
                showNotification(context, "چند روزی است به ما سر نمی زنید، منتظر حضور گرم شما هستیم.");

            }
        }
    }

    @SuppressWarnings("deprecation")
    final void showNotification(Context context, String msg) {
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, SystemMessageActivity.class);
        // The activity is started from a receiver context rather than an activity, which is why it
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        HashMap<String, String> initData = new HashMap<>();
        initData.put("title", "پیغام سیستمی");
        initData.put("text", Localizer.localize(msg));
        initData.put("button", "باز کردن برنامه");
        initData.put("action", "");
        initData.put("url", "avano://dashboard?source=loyalty");
        initData.put("time", String.valueOf(AppUtils.currentTime()));
        intent.putExtra("message", initData);

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("آوانو")
                .setContentText(Localizer.localize("1 پیغام جدید دارید!"))
                .setContentIntent(PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_notif_dalvenor)
                .setTicker("پیغام جدید");
        // The priority call is only made on versions newer than JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The fixed id 1010 makes each new notification replace the previous one instead of
        // stacking.
        notifyMgr.notify(1010, new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle("آوانو")
                .bigText(Localizer.localize("1 پیغام جدید دارید!")).build());
    }

    public void scheduleNotification(Context context) {
        // Cancelling first means repeated scheduling, such as after each boot, leaves a single
        // alarm.
        cancelNotification(context);

        // Set a time for it to launch and start up every 24 hours
        Calendar updateTime = Calendar.getInstance();
        // The trigger is set to 22:00:00 today. If that time has already passed, the first trigger
        // lies in the past and the alarm fires promptly, then daily. Milliseconds keep their
        // current value.
        updateTime.set(Calendar.HOUR_OF_DAY, 22);
        updateTime.set(Calendar.MINUTE, 0);
        updateTime.set(Calendar.SECOND, 0);

        Intent intentAlarm = new Intent(context, LoyaltyBroadcastReceiver.class);
        intentAlarm.setAction(notificationAction);
        PendingIntent recurringUpdate = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats the alarm
        // every 24 hours.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, recurringUpdate);
    }

    public void cancelNotification(Context context) {
        // Find the scheduled alarm and remove it
        Intent intentAlarm = new Intent(context, LoyaltyBroadcastReceiver.class);
        intentAlarm.setAction(notificationAction);
        // Same component, action, request code 0 and flags as in scheduleNotification, so this
        // PendingIntent matches the scheduled one and cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
