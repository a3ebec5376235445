package com.jaltero.goodplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns media buttons (headset, remote controls) into the audio service's commands.
 */
public class RemoteControlClientReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The mapping to AudioService's commands comes with AudioService into the build.
	}
}
