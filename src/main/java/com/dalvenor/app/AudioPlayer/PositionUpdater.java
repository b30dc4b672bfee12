/*
 * Runnable posted on the audio service's handler. Each run checks the service state and player,
 * broadcasts once, and reposts itself, so one post starts a loop that lasts as long as playback
 * continues.
 */
package com.dalvenor.app.AudioPlayer;

/**
 * While a track plays, broadcasts its position and length (milliseconds) every second as
 * com.dalvenor.app.audioplayer.action.POSITION.
 */
class PositionUpdater implements Runnable {
    private final AudioService service;

    PositionUpdater(AudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Once the state is not Playing or the player is gone, returning without reposting ends
        // the loop; it must be posted again when playback resumes.
        if (service.state != PlaybackState.Playing || service.mediaPlayer == null)
            return;
        service.sendBroadcast(new android.content.Intent("com.dalvenor.app.audioplayer.action.POSITION")
                .putExtra("position", service.mediaPlayer.getCurrentPosition())
                .putExtra("duration", service.mediaPlayer.getDuration()));
        service.handler.postDelayed(this, 1000);
    }
}
