/*
 * Exercises the app's background parts against the in-process server: the audio service's playlist
 * and status broadcasts, the push handler for each message type, the daily idle reminder, and the
 * crash screen. Robolectric only records started services and broadcasts, so the helpers close the
 * loop by hand. deliver passes a receiver's started intent to the audio service, push runs the
 * started push service's work on the test thread, and lastStatus reads back the newest status
 * broadcast. reminderAfter rewinds the stored last-open time before firing the reminder broadcast,
 * so each call stands for a different idle gap.
 */
package com.dalvenor.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalvenor.app.Activities.SystemMessageActivity;
import com.dalvenor.app.AudioPlayer.AudioIntentReceiver;
import com.dalvenor.app.AudioPlayer.AudioService;
import com.dalvenor.app.AudioPlayer.PlaybackState;
import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.Skeleton.CrashHandler.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends ServerTestCase {

    /**
     * Scans the recorded broadcasts from newest to oldest and returns the latest status one, or
     * null when none was sent; each call rescans, so repeated calls with no new broadcast in
     * between see the same intent.
     */
    private static Intent lastStatus() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).getAction().equals("com.dalvenor.app.audioplayer.action.STATUS"))
                return sent.get(i);
        return null;
    }

    /** Hands what the receiver started to the service, as the system would. */
    private static void deliver(AudioService service, Intent broadcast) {
        new AudioIntentReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        // The receiver is expected to start the audio service rather than act itself; the started
        // intent is then handed to onStartCommand directly, because Robolectric does not run
        // started services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAudioPlayerPlaysPausesOnUnplugAndSkipsToTheNextNews() throws Exception {
        // Every data source reports a one-second duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        for (String id : new String[]{"1001", "1002"}) {
            NewsItem news = new NewsItem();
            news.setId(id);
            // charAt(3) takes the last digit of the id, so the two summaries become the word
            // followed by 1 and by 2.
            news.setSummary("خبر " + id.charAt(3));
            service.onStartCommand(new Intent("com.dalvenor.app.audioplayer.action.ADD").putExtra("newsObject", news), 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first ADD starts playback at track 0, and the second only grows the playlist to two.
        assertEquals(PlaybackState.Playing, lastStatus().getSerializableExtra("playbackState"));
        assertEquals(0, lastStatus().getIntExtra("currentTrackPosition", -1));
        assertEquals(2, lastStatus().getIntExtra("playlistCount", -1));
        // The foreground notification's pending intent leads back to the dashboard.
        Intent opens = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), opens.getComponent().getClassName());

        // The noisy broadcast, which Android sends when audio output is about to become loud, for
        // example on a headphone unplug, must pause playback.
        deliver(service, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(PlaybackState.Paused, lastStatus().getSerializableExtra("playbackState"));

        // Only a key-down event is sent; the next-track key resumes playback on track 1.
        deliver(service, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(PlaybackState.Playing, lastStatus().getSerializableExtra("playbackState"));
        assertEquals(1, lastStatus().getIntExtra("currentTrackPosition", -1));
        // The summary was set with a Latin digit, yet the status title is expected with the digit
        // in Persian form.
        assertEquals("خبر ۲", lastStatus().getStringExtra("title"));
    }

    /** A push message as GCM hands it to the app: through the receiver to the service. */
    private static void push(String... fields) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Fields are read as key-then-value pairs, and an odd count makes fields[i + 1] throw; for
        // example ("type", "intent", "nid", "6") yields the extras type=intent and nid=6.
        for (int i = 0; i < fields.length; i += 2)
            message.putExtra(fields[i], fields[i + 1]);
        // The ordered broadcast reaches the app's receiver once the looper idles; the service that
        // receiver starts is then built and its onHandleIntent is called on this thread, so its
        // work has finished when push returns.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void eachPushTypeDoesItsPartOnceAndAnExpiredOneNothing() throws Exception {
        SocialTest.logIn();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Epoch seconds one hour ahead, used as an expiry that has not passed; the "1000" used
        // below is long past.
        String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);

        push("type", "new_version", "versionCode", "99", "googlePlay", "true", "message", "نسخه ۲");
        // The new-version push posts under a fixed id, and its content intent opens the store
        // page.
        Intent store = shadowOf(notifications.getNotification(1038).contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.dalvenor.app", store.getDataString());

        push("type", "notification", "nid", "77", "title", "خبر فوری", "summary", "s", "message", "m",
                "intentUrl", "dalvenor://list?id=culture", "expireTime", later);
        // A notification push is posted under its nid, here 77, and opens its intentUrl.
        assertEquals("dalvenor://list?id=culture", shadowOf(notifications.getNotification(77).contentIntent).getSavedIntent().getDataString());
        // Clearing the posted notifications makes the three pushes below count from zero: the
        // repeated nid 77, the expired nid 78, and nid 79 sent while news notifications are
        // switched off all post nothing.
        manager.cancelAll();
        push("type", "notification", "nid", "77", "title", "خبر فوری", "intentUrl", "dalvenor://list?id=culture", "expireTime", later);
        push("type", "notification", "nid", "78", "title", "t", "intentUrl", "dalvenor://list", "expireTime", "1000");
        prefs.edit().putBoolean("newsNotification", false).commit();
        push("type", "notification", "nid", "79", "title", "t", "intentUrl", "dalvenor://list", "contentType", "news_link");
        assertEquals(0, notifications.size());
        // The same news push with force set is posted despite the preference.
        push("type", "notification", "nid", "79", "title", "t", "intentUrl", "dalvenor://list", "contentType", "news_link", "force", "true");
        assertEquals(1, notifications.size());

        push("type", "message", "nid", "5", "title", "پیام", "message", "متن", "button", "باشه");
        // A message push opens SystemMessageActivity with a HashMap extra whose "text" is the
        // pushed message; the repeat of nid 5 then opens nothing.
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("متن", ((HashMap<?, ?>) message.getSerializableExtra("message")).get("text"));
        push("type", "message", "nid", "5", "title", "پیام", "message", "متن");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        push("type", "intent", "nid", "6", "intentUrl", "dalvenor://poll?id=501");
        // An intent push starts an activity straight from its intentUrl.
        assertEquals("dalvenor://poll?id=501", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The idle-day reminder after the app was last opened that many days ago, or null when none is posted. */
    private Notification reminderAfter(double idleDays) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // Worked example: 4.5 idle days move lastAppView back by 4.5 * 24 * 3600 = 388800 seconds,
        // and the long cast drops any fraction.
        prefs.edit().putLong("lastAppView", System.currentTimeMillis() / 1000 - (long) (idleDays * 24 * 3600)).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("dalvenor.intent.action.NOTIFICATION_NOW")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 1.5 s for any notification; when none comes, the wait simply times out and
        // the lookup below returns null.
        StartTest.await(() -> shadowOf(manager).size() > 0, 1500);
        return shadowOf(manager).getNotification(0x3F2);
    }

    @Test
    public void theReminderComesDailyAfterFourIdleDaysAndAtFiveOnlyWithNews() throws Exception {
        // Boot completion must schedule a daily repeating alarm whose pending intent fires the
        // same reminder action that reminderAfter sends.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals("dalvenor.intent.action.NOTIFICATION_NOW", shadowOf(alarm.operation).getSavedIntent().getAction());

        // After 3.5 idle days nothing is posted; after 4.5 and 5.5 days a reminder is posted; once
        // lastNewsTime is set to now, the 5.5-day reminder is withheld.
        assertNull(reminderAfter(3.5));
        Intent opens = shadowOf(reminderAfter(4.5).contentIntent).getSavedIntent();
        assertEquals(SystemMessageActivity.class.getName(), opens.getComponent().getClassName());
        assertNotNull(reminderAfter(5.5));
        prefs.edit().putLong("lastNewsTime", System.currentTimeMillis() / 1000).commit();
        assertNull(reminderAfter(5.5));
        // each reminder opens its own text, not the first one's
        Intent later = shadowOf(reminderAfter(6.5).contentIntent).getSavedIntent();
        assertTrue(((HashMap<?, ?>) later.getSerializableExtra("message")).get("text").toString().contains("کمبودی"));
    }

    @Test
    public void aThrownExceptionOpensTheCrashScreenWhoseReportReachesTheServer() throws Exception {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Turns System.exit into a SecurityException carrying the status, so the handler's exit
        // ends in the catch below instead of stopping the test JVM; every other permission check
        // is let through, including the reset in finally.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        };
        System.setSecurityManager(noExit);
        try {
            // The process-wide default handler is invoked directly on this thread after the
            // dashboard has been set up.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler goes on after exit");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            // Removes the security manager and the default handler, so neither carries into later
            // tests.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Before exiting, the handler started the crash screen.
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashHandler.class.getName(), crash.getComponent().getClassName());

        CrashHandler screen = Robolectric.buildActivity(CrashHandler.class, crash).setup().get();
        screen.findViewById(R.id.report).performClick();
        // Sending the report finishes the screen once the server has answered; the server then
        // holds the stacktrace, and a success toast shows.
        assertTrue(StartTest.await(screen::isFinishing));
        assertTrue(server.crashReports().get(0).get("stacktrace").contains("boom"));
        assertEquals(screen.getString(R.string.crash_report_successful), ShadowToast.getTextOfLatestToast());
    }
}
