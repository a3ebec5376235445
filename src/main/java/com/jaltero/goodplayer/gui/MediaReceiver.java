package com.jaltero.goodplayer.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lists the folders again when storage is mounted or removed.
 */
public class MediaReceiver extends BroadcastReceiver {
	private final BrowserActivity activity;

	public MediaReceiver(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refresh();
	}
}
