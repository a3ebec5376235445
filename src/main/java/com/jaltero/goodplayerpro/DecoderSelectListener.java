package com.jaltero.goodplayerpro;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltero.goodplayer.DeviceUtils;

final class DecoderSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final int selected;

	DecoderSelectListener(HustPlayerActivity activity, int selected) {
		this.activity = activity;
		this.selected = selected;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 is hardware decoding (IOMX), item 1 software. A new choice is saved, handed to
		// libVLC, and the media reloads at its place.
		if (which != selected) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			prefs.edit().putBoolean("enable_iomx", which == 0).commit();
			DeviceUtils.applyPreferences(prefs);
			HustPlayerActivity.onPreferenceChanged(activity, "enable_iomx");
		}
		dialog.dismiss();
	}
}
