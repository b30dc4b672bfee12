package com.dalvenor.app.AudioPlayer;

/** The player's state, sent in its status broadcasts. */
public enum PlaybackState {
    Stopped, Paused, Playing, Preparing
}
