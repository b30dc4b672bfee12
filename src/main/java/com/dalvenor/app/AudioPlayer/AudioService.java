/*
 * Plays a playlist of NewsItem audio streams through one MediaPlayer as a started, unbound
 * service. Commands arrive as intent actions in onStartCommand. ADD appends a parcelable NewsItem
 * and plays it when nothing is playing. State moves from Stopped to Preparing in playIndex, to
 * Playing in onPrepared, and between Playing and Paused through pause and play. onCompletion
 * advances to the next item. Most transitions end in broadcastStatus, which sends a STATUS
 * broadcast with count, index, state and title. The service runs in the foreground with a
 * notification while loading or playing.
 */
package com.dalvenor.app.AudioPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.R;
import com.dalvenor.app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class AudioService extends Service implements OnCompletionListener,
        OnErrorListener, OnPreparedListener {

    private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    /**
     * currentIndex indexes newsItems and changes only after prepareAsync has been called for the
     * new item.
     */
    private int currentIndex = 0;

    PlaybackState state = PlaybackState.Stopped;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    MediaPlayer mediaPlayer = null;

    /**
     * The player is created once with a partial wake lock and this service as its listener. Later
     * calls reset it to the idle state so setDataSource can be called again.
     */
    void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    private boolean lastStopped = false;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // positionRunnable is posted through this handler once playback is prepared.
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must be non-null and carry an action. Actions that match none of the strings
        // below are ignored.
        String action = intent.getAction();
        if (action.equals("com.dalvenor.app.audioplayer.action.TOGGLE"))
            toggle();
        else if (action.equals("com.dalvenor.app.audioplayer.action.PLAY"))
            play();
        else if (action.equals("com.dalvenor.app.audioplayer.action.PAUSE"))
            pause();
        else if (action.equals("com.dalvenor.app.audioplayer.action.STOP"))
            stop();
        else if (action.equals("com.dalvenor.app.audioplayer.action.NEXT"))
            skipNext();
        else if (action.equals("com.dalvenor.app.audioplayer.action.PREV"))
            skipPrevious();
        else if (action.equals("com.dalvenor.app.audioplayer.action.ADD"))
            addTrack(intent);
        else if (action.equals("com.dalvenor.app.audioplayer.action.OPEN"))
            broadcastOpen();
        else if (action.equals("com.dalvenor.app.audioplayer.action.STATUS"))
            broadcastStatus();

        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    void broadcastOpen() {
        Intent i = new Intent("com.dalvenor.app.audioplayer.action.OPEN");
        i.putExtra("currentAudioNewsItem", getCurrentItem());
        sendBroadcast(i);
    }

    /**
     * This throws IndexOutOfBoundsException when the playlist is empty, so OPEN needs at least one
     * added track.
     */
    NewsItem getCurrentItem() {
        return newsItems.get(currentIndex);
    }

    /**
     * Preparing counts as neither paused nor stopped, so toggling while loading goes to pause,
     * which then only broadcasts.
     */
    void toggle() {
        if (this.state == PlaybackState.Paused
                || this.state == PlaybackState.Stopped) {
            this.play();
        } else {
            this.pause();
        }
    }

    /**
     * From Stopped it rebuilds the player for the current item. From Paused it resumes the
     * existing player. In any other state it only broadcasts.
     */
    void play() {
        if (this.state == PlaybackState.Stopped) {
            playCurrent();
        } else if (this.state == PlaybackState.Paused) {
            this.state = PlaybackState.Playing;
            startForegroundNotification("در حال پخش");
            this.startPlayback();
        }
        broadcastStatus();
    }

    void pause() {
        if (this.state == PlaybackState.Playing) {
            this.state = PlaybackState.Paused;
            this.mediaPlayer.pause();
            // Partial release drops the foreground notification but keeps the MediaPlayer, so play
            // can resume from the paused position.
            this.releasePlayer(false);
        }
        broadcastStatus();
    }

    void skipPrevious() {
        if (this.state == PlaybackState.Playing
                || this.state == PlaybackState.Paused) {
            this.playPrevious();
        }
    }

    void skipNext() {
        if (this.state == PlaybackState.Playing
                || this.state == PlaybackState.Paused) {
            this.playNext();
        }
    }

    void stop() {
        stopPlayback(false);
    }

    /**
     * force also stops from Stopped or Preparing. stopSelf leads to onDestroy, which calls
     * releasePlayer again; that is harmless because the player is already null.
     */
    void stopPlayback(boolean force) {
        if (this.state == PlaybackState.Playing
                || this.state == PlaybackState.Paused || force) {
            this.state = PlaybackState.Stopped;

            this.releasePlayer(true);
            this.stopSelf();
        }
        broadcastStatus();
    }

    void releasePlayer(boolean full) {
        stopForeground(true);

        if (full) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release(); // clean up player
                mediaPlayer = null;
            }
        }
    }

    /**
     * Items that AppUtils.indexOf finds are not added twice. When idle it plays the last item, so
     * for [A, B], adding A again plays B.
     */
    void addTrack(Intent intent) {
        NewsItem newsItem = (NewsItem) intent.getExtras().getParcelable("newsObject");

        int index = AppUtils.indexOf(newsItems, newsItem);
        if (index == -1) {
            newsItems.add(newsItem);
        }
        broadcastStatus();
        if (this.state == PlaybackState.Paused
                || this.state == PlaybackState.Stopped)
            playLast();
    }

    void playCurrent() {
        this.playIndex(currentIndex);
    }

    void playIndex(int index) {
        // Leaving the state at Stopped means an empty list, a null item or an IOException leaves
        // the service stopped with the foreground notification removed.
        this.state = PlaybackState.Stopped;
        this.releasePlayer(false);
        try {
            String url = "";
            this.prepareMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The size check short-circuits, so playLast on an empty list never reaches get(-1).
            if (newsItems != null && newsItems.size() > 0
                    && newsItems.get(index) != null) {
                // For example, an item with id 42 gives the base URL followed by
                // "play/audio/42/1".
                url = AppConfig.getBaseUrl() + "play/audio/" + newsItems.get(index).getId() + "/1";


                mediaPlayer.setDataSource(url);
                this.state = PlaybackState.Preparing;
                startForegroundNotification("در حال بارگزاری");

                mediaPlayer.prepareAsync();
                currentIndex = index;
            }

        } catch (IOException e) {
            Log.e("MusicService",
                    "IOException playing next song: " + e.getMessage());
            e.printStackTrace();
        }
        broadcastStatus();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.playNext();
    }

    private void playLast() {
        this.playIndex(newsItems.size() - 1);
        broadcastStatus();
    }

    private void playNext() {
        // For example, with 3 items and currentIndex 2, newIndex 3 is not below the size, so the
        // state becomes Stopped and the player is kept.
        int newIndex = currentIndex + 1;
        if (newsItems.size() > newIndex) {
            this.playIndex(newIndex);
        } else {
            this.state = PlaybackState.Stopped;
        }
        broadcastStatus();
    }

    private void playPrevious() {
        int newIndex = currentIndex - 1;
        // Going back from the first item clamps to 0 and restarts it.
        if (newIndex < 0)
            newIndex = 0;
        this.playIndex(newIndex);
        broadcastStatus();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.state = PlaybackState.Playing;
        // playIndex already made the service foreground, so this only replaces its notification
        // under the same id.
        this.showNotification("در حال پخش");
        this.startPlayback();
        // The first position update runs 100 ms after playback starts.
        handler.postDelayed(positionRunnable, 100);
    }

    void startPlayback() {
        mediaPlayer.setVolume(1, 1);
        // start is skipped when already playing, which makes repeated resume calls harmless.
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
        broadcastStatus();
    }

    private Runnable positionRunnable = new PositionUpdater(this);
    Handler handler;

    // Once stopped, only a single status broadcast is sent until playback changes again.
    void broadcastStatus() {
        if (!lastStopped) {
            Intent intent = new Intent("com.dalvenor.app.audioplayer.action.STATUS");
            intent.putExtra("playlistCount", newsItems.size());
            intent.putExtra("currentTrackPosition", currentIndex);
            // PlaybackState is put as a Serializable extra, so receivers read it back with
            // getSerializableExtra.
            intent.putExtra("playbackState", this.state);
            if (newsItems.size() > 0) {
                intent.putExtra("title", newsItems.get(currentIndex).getSummary());
            }
            if (mediaPlayer != null && this.state != PlaybackState.Playing) {
                if (this.state == PlaybackState.Paused) {
                }
            }

            sendBroadcast(intent);
        }

        // The flag is set after the send, so only calls after the first one in Stopped are
        // suppressed.
        if (this.state == PlaybackState.Stopped)
            lastStopped = true;
        else
            lastStopped = false;
    }

    /**
     * Both startForeground and notify use this id, so the playing notification replaces the
     * loading one instead of adding a second.
     */
    private final int notificationId = 2121212;

    /**
     * notification must already exist from startForegroundNotification, because setLatestEventInfo
     * reads its icon and ticker.
     */
    void showNotification(String message) {

        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later. Tapping the
        // notification opens DashboardActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
                getApplicationContext(), DashboardActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        setLatestEventInfo(
                getApplicationContext(),
                "خبرگردی",
                message,
                pendingIntent);
        notificationManager.notify(notificationId, notification);
    }

    void startForegroundNotification(String message) {

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
                getApplicationContext(), DashboardActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This bare Notification only carries the icon and ticker that setLatestEventInfo copies
        // before replacing it with the built one.
        notification = new Notification();
        notification.tickerText = message;
        notification.icon = R.drawable.ic_launcher;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        setLatestEventInfo(
                getApplicationContext(),
                "خبرگردی",
                message,
                pendingIntent);
        startForeground(notificationId, notification);
    }

    // Notification.setLatestEventInfo is gone from the SDK: a builder sets the same icon, ticker, texts and intent
    private void setLatestEventInfo(Context context, String title, String message, PendingIntent intent) {
        Notification.Builder builder = new Notification.Builder(context);
        // Notifications need a channel from API 26. Creating an existing channel again does not
        // duplicate it, and low importance posts without sound.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("audio", title, NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("audio");
        }
        notification = builder.setSmallIcon(notification.icon).setTicker(notification.tickerText).setOngoing(true)
                .setContentTitle(title).setContentText(message).setContentIntent(intent).build();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(),
                "Media player error! Resetting.", Toast.LENGTH_SHORT).show();
        this.state = PlaybackState.Stopped;
        this.releasePlayer(true);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would try the next item.
        return true;
    }

    @Override
    public void onDestroy() {
        this.state = PlaybackState.Stopped;
        this.releasePlayer(true);
    }
}
