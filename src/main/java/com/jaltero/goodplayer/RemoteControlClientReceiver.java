/*
 * Maps each media-button key press to an AudioService action and sends it as a plain broadcast.
 * Keys it does not know return before anything is sent or taken.
 */
package com.jaltero.goodplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jaltero.goodplayerpro.AudioService;

/**
 * Turns media buttons (headset, remote controls) into the audio service's commands.
 */
public class RemoteControlClientReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// A press arrives as a down event and then an up event, and acting only on down sends one
		// command per press.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
			return;

		String action;
		switch (event.getKeyCode()) {
		// A headset's single button toggles playback, like the play/pause key.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			action = AudioService.ACTION_PLAY_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = AudioService.ACTION_PLAY;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = AudioService.ACTION_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = AudioService.ACTION_STOP;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			action = AudioService.ACTION_FORWARD;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = AudioService.ACTION_BACKWARD;
			break;
		// Returning here leaves the broadcast unaborted, so other receivers still get it.
		default:
			return;
		}
		context.sendBroadcast(new Intent(action));
		// The button is taken: other players do not get it too
		if (isOrderedBroadcast())
			abortBroadcast();
	}
}
