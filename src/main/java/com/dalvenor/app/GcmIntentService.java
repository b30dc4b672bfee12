/*
 * Handles messages delivered through Google Cloud Messaging. onHandleIntent keeps only regular
 * messages that carry extras and passes them to handleMessage, which switches on the type field:
 * update notices, general notifications, in-app system messages, and messages that open an
 * arbitrary intent. System messages and intent messages are de-duplicated by nid through
 * AppGlobals.MESSAGE_IDS, and notifications through AppGlobals.NOTIFICATION_IDS, so a repeated nid
 * is ignored. Most steps that can throw are wrapped in catches that print the error or drop it.
 */
package com.dalvenor.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvenor.app.Activities.SystemMessageActivity;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Common.AppGlobals;
import com.dalvenor.app.Common.NotificationStore;
import com.dalvenor.app.User.UserStatus;
import com.dalvenor.app.util.AppUtils;

import java.util.HashMap;

public class GcmIntentService extends IntentService {
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Send errors and deleted-message notices are ignored
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				handleMessage(extras);
			}
		}

		// This runs on every path, including ignored messages, so the wakeful start made by
		// GcmBroadcastReceiver is always completed.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	protected void handleMessage(Bundle data) {
		// All fields are read up front and any of them may be null; a null type means the message
		// is ignored entirely.
		String type = data.getString("type");
		String intentUrl = data.getString("intentUrl");
		String intentAction = data.getString("intentAction");
		String nid = data.getString("nid");
		if (type != null) {
			if (type.equals("new_version"))
				showUpdateNotification(data);
			else if (type.equals("notification"))
				showNotification(data);
			else if (type.equals("message")) {
				AppGlobals appGlobals = new AppGlobals(this);
				// The nid is recorded before anything is shown, so a repeated delivery with the
				// same nid is skipped even if showing it fails below.
				if (!appGlobals.contains(AppGlobals.MESSAGE_IDS, nid)) {
					appGlobals.add(AppGlobals.MESSAGE_IDS, nid);

					try {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// The pattern gives off and on times in milliseconds: no delay, vibrate
						// 100, pause 700, vibrate 300. A repeat index of -1 plays it once.
						long[] pattern = new long[] { 0, 100, 700, 300 };
						v.vibrate(pattern, -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String title = data.getString("title");
					String text = data.getString("message");
					String button = data.getString("button");
					String time = data.getString("time");

					try {
						Intent messageIntent = new Intent(this, SystemMessageActivity.class);
						// Starting an activity from a service requires FLAG_ACTIVITY_NEW_TASK,
						// because there is no calling task to join.
						messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// The fields travel as a single HashMap extra under the key message; this
						// works because HashMap is Serializable.
						HashMap<String, String> message = new HashMap<String, String>();
						message.put("title", title);
						message.put("text", text);
						message.put("button", button);
						message.put("action", intentAction);
						message.put("url", intentUrl);
						message.put("time", time);
						messageIntent.putExtra("message", message);

						startActivity(messageIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (type.equals("intent")) {
				AppGlobals appGlobals = new AppGlobals(this);
				if (!appGlobals.contains(AppGlobals.MESSAGE_IDS, nid)) {
					appGlobals.add(AppGlobals.MESSAGE_IDS, nid);

					try {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						long[] pattern = new long[] { 0, 100, 700, 300 };
						v.vibrate(pattern, -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent openIntent = new Intent();
					openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The action is optional. Without it, the intent carries only the data URI
					// parsed from intentUrl plus FLAG_ACTIVITY_NEW_TASK.
					if (intentAction != null && !intentAction.equals(""))
						openIntent.setAction(intentAction);
					openIntent.setData(Uri.parse(intentUrl));
					// If no activity can handle the intent, it is silently dropped; because the
					// nid is already stored, the message is not retried.
					try {
						startActivity(openIntent);
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		}
	}

	private void showUpdateNotification(Bundle data) {
		try {
			String cafeBazaar = data.getString("cafeBazaar");
			String googlePlay = data.getString("googlePlay");
			String seeMore = data.getString("seeMore");
			String message = data.getString("message");
			
			// Integer.valueOf throws on a missing or non-numeric versionCode; the outer catch
			// prints it and no notification appears. For example, versionCode "42" against an
			// installed code of 41 shows the notice, while 41 or lower does not.
			int versionCode = Integer.valueOf(data.getString("versionCode"));
			
			if (versionCode > MainApplication.getInstance().getVersionCode()) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

				// The tap target is chosen in order. It prefers the store checked by
				// isCafeBazaarInstalled when its flag is "true" and that app is installed.
				// Otherwise it uses Google Play when that flag is "true", and if neither applies
				// it stays null.
				Intent openIntent = null;
				if (cafeBazaar != null && cafeBazaar.equals("true") && AppUtils.isCafeBazaarInstalled(this))
					openIntent = MainApplication.getInstance().getCafeBazaarIntent();
				else if (googlePlay != null && googlePlay.equals("true"))
					openIntent = MainApplication.getInstance().getGooglePlayIntent();

				mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setWhen(System.currentTimeMillis()).setContentTitle("خبرگردی").setContentText("نسخه جدید خبرگردی را دریافت کنید!").setContentIntent(PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE)).setSmallIcon(R.drawable.ic_notif_dalvenor).setTicker("نسخه جدید خبرگردی رسید!");

				long[] vibrate = new long[] { 0, 150 };
				mBuilder.setVibrate(vibrate);

				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
					mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

				// The changelog action is added only when seeMore is non-empty. At most one
				// download action follows, chosen by the same rule as the tap target.
				if (seeMore != null && !seeMore.equals(""))
					mBuilder.addAction(R.drawable.ic_notif_changelog, "مشاهده تغییرات", PendingIntent.getActivity(this, 0, MainApplication.getInstance().getViewIntent(seeMore), PendingIntent.FLAG_IMMUTABLE));
				if (cafeBazaar != null && cafeBazaar.equals("true") && AppUtils.isCafeBazaarInstalled(this))
					mBuilder.addAction(R.drawable.ic_notif_cafebazaar, "دریافت از کافه بازار", PendingIntent.getActivity(this, 0, MainApplication.getInstance().getCafeBazaarIntent(), PendingIntent.FLAG_IMMUTABLE));
				else if (googlePlay != null && googlePlay.equals("true"))
					mBuilder.addAction(R.drawable.ic_notif_googleplay, "دریافت از گوگل پلی", PendingIntent.getActivity(this, 0, MainApplication.getInstance().getGooglePlayIntent(), PendingIntent.FLAG_IMMUTABLE));

				Notification notification = new NotificationCompat.BigTextStyle(mBuilder).setSummaryText("همین حالا دریافت کنید").setBigContentTitle("نسخه جدید").bigText(message).build();
				// The fixed id 1038 means a newer update notice replaces the previous one instead
				// of stacking.
				mNotificationManager.notify(1038, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a notification only after gates pass in order: it must be forced or not already shown,
	 * it must not be expired, and its content type and the user's settings must allow it. Any
	 * exception, such as a non-numeric nid reaching Integer.parseInt, is caught and printed, and
	 * nothing is shown.
	 */
	private void showNotification(Bundle data) {
		try {
			AppGlobals appGlobals = new AppGlobals(this);
			NotificationStore notificationStore = new NotificationStore(this);
			UserStatus userStatus = new UserStatus(this);
			
			String contentType = data.getString("contentType");
			String ticker = data.getString("ticker");
			String nid = data.getString("nid");
			String title = data.getString("title");
			String summary = data.getString("summary");
			String bigTitle = data.getString("bigTitle");
			String message = data.getString("message");
			String intentUrl = data.getString("intentUrl");
			data.getString("intentAction");
			data.getString("time");
			String expireTime = data.getString("expireTime");
			String force = data.getString("force");
			String icon = data.getString("icon");
			String actionText1 = data.getString("actionText1");
			String actionIcon1 = data.getString("actionIcon1");
			String actionIntentUrl1 = data.getString("actionIntentUrl1");
			String actionText2 = data.getString("actionText2");
			String actionIcon2 = data.getString("actionIcon2");
			String actionIntentUrl2 = data.getString("actionIntentUrl2");
			String actionText3 = data.getString("actionText3");
			String actionIcon3 = data.getString("actionIcon3");
			String actionIntentUrl3 = data.getString("actionIntentUrl3");

			if (force == null)
				force = "false";

			// Guests always get forced notifications, which bypass both the seen-id check below
			// and the content-type and settings check.
			if (userStatus.getStatus() == UserStatus.GUEST)
				force = "true";

			// Already shown notifications are skipped unless forced
			if (force.equals("false") && appGlobals.contains(AppGlobals.NOTIFICATION_IDS, nid))
				return;

			if (expireTime != null && !expireTime.equals("")) {
				// expireTime is compared with AppUtils.getCurrentTimestamp() as an integer. A
				// value below it drops the notification, and a non-numeric value throws into the
				// outer catch.
				if (Integer.valueOf(expireTime) < AppUtils.getCurrentTimestamp())
					return;
			}

			if (contentType == null)
				contentType = "";

			// A notification is shown in three cases: when forced; for news_link when news
			// notifications are enabled; or for any other type when notificationStore lacks the
			// numeric nid and general notifications are enabled. For example, an unforced
			// news_link is dropped while news is disabled. A general notification with nid 7
			// already in notificationStore is dropped even with general notifications on.
			if (force.equals("true") || (contentType.equals("news_link") && MainApplication.getInstance().isNewsNotificationEnabled()) || (!contentType.equals("news_link") && !notificationStore.contains(Integer.parseInt(nid)) && MainApplication.getInstance().isGeneralNotificationEnabled())) {
				// The nid is recorded only after every gate has passed, so a dropped notification
				// can still be shown by a later delivery.
				appGlobals.add(AppGlobals.NOTIFICATION_IDS, nid);

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				Intent resultIntent = new Intent(Intent.ACTION_VIEW);
				resultIntent.setData(Uri.parse(intentUrl));

				mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(summary).setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE)).setTicker(ticker);

				// getIdentifier looks up the drawable by name in this package and returns 0 when
				// no such drawable exists.
				if (icon != null && !icon.equals(""))
					mBuilder.setSmallIcon(getResources().getIdentifier(icon, "drawable", getPackageName()));
				else
					mBuilder.setSmallIcon(android.R.color.transparent);

				long[] vibrate = new long[] { 0, 150 };
				mBuilder.setVibrate(vibrate);

				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
					mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
				}

				// Action icons default to a transparent color resource. An action is added only
				// when its text is non-empty, so between zero and three buttons appear, in the
				// order 1, 2, 3.
				int icon1 = android.R.color.transparent;
				int icon2 = android.R.color.transparent;
				int icon3 = android.R.color.transparent;

				if (actionIcon1 != null && !actionIcon1.equals(""))
					icon1 = getResources().getIdentifier(actionIcon1, "drawable", getPackageName());
				if (actionIcon2 != null && !actionIcon2.equals(""))
					icon2 = getResources().getIdentifier(actionIcon2, "drawable", getPackageName());
				if (actionIcon3 != null && !actionIcon3.equals(""))
					icon3 = getResources().getIdentifier(actionIcon3, "drawable", getPackageName());

				if (actionText1 != null && !actionText1.equals("")) {
					Intent actionIntent = new Intent(Intent.ACTION_VIEW);
					actionIntent.setData(Uri.parse(actionIntentUrl1));

					mBuilder.addAction(icon1, actionText1, PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE));
				}
				if (actionText2 != null && !actionText2.equals("")) {
					Intent actionIntent = new Intent(Intent.ACTION_VIEW);
					actionIntent.setData(Uri.parse(actionIntentUrl2));

					mBuilder.addAction(icon2, actionText2, PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE));
				}
				if (actionText3 != null && !actionText3.equals("")) {
					Intent actionIntent = new Intent(Intent.ACTION_VIEW);
					actionIntent.setData(Uri.parse(actionIntentUrl3));

					mBuilder.addAction(icon3, actionText3, PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_IMMUTABLE));
				}

				NotificationCompat.BigTextStyle notificationBuilder = new NotificationCompat.BigTextStyle(mBuilder);
				Notification notification = notificationBuilder.setBigContentTitle(bigTitle).bigText(message).build();
				// The nid doubles as the notification id, so a later notification with the same
				// nid replaces this one.
				mNotificationManager.notify(Integer.parseInt(nid), notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
