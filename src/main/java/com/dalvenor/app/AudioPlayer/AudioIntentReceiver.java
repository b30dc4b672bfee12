/*
 * Turns system audio broadcasts into explicit start commands for AudioService. An
 * audio-becoming-noisy broadcast, such as unplugged headphones, sends PAUSE. Media button presses
 * map to TOGGLE, PLAY, PAUSE, STOP, NEXT or PREV. Each command is an Intent with the action string
 * and AudioService as its class, handled by the service's onStartCommand.
 */
package com.dalvenor.app.AudioPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class AudioIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(
				android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.PAUSE").setClass(ctx, AudioService.class));
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// Only key-down events pass, so one press sends one command instead of a second one on
			// release.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (keyEvent.getKeyCode()) {
			// The headset hook and play/pause keys both toggle. Key codes not listed are ignored.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.TOGGLE").setClass(ctx, AudioService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.PLAY").setClass(ctx, AudioService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.PAUSE").setClass(ctx, AudioService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.STOP").setClass(ctx, AudioService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.NEXT").setClass(ctx, AudioService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				ctx.startService(new Intent("com.dalvenor.app.audioplayer.action.PREV").setClass(ctx, AudioService.class));
				break;
			}
		}
	}
}
