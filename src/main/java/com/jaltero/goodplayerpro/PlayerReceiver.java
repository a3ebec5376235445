/*
 * Handles the player screen's broadcasts: a battery change updates the shown battery percent, and
 * the end of the play list closes the screen.
 */
package com.jaltero.goodplayerpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class PlayerReceiver extends BroadcastReceiver {
	final HustPlayerActivity activity;

	PlayerReceiver(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// The battery level in percent, shown as a menu title.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer math truncates, e.g. level 45 of scale 50 gives "90%".
			activity.batteryText = level * 100 / scale + "%";
			// Before the menu item exists, the text is only stored in batteryText.
			if (activity.menuBatteryInfo != null)
				activity.menuBatteryInfo.setTitle(activity.batteryText);
		} else if (HustPlayerActivity.REACH_PLAYLIST_END.equals(action)) {
			// The play list has ended: the player closes.
			activity.finish();
		}
	}
}
