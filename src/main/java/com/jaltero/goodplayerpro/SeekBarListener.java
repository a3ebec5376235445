package com.jaltero.goodplayerpro;

import android.widget.SeekBar;

import com.jaltero.goodplayer.DeviceUtils;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final HustPlayerActivity activity;

	SeekBarListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// The overlay stays while the bar is dragged, and the progress updates stop.
		activity.seeking = true;
		activity.showOverlay(3600000);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		activity.seeking = false;
		activity.showOverlay(8000);
		HustPlayerActivity.hideInfo(activity);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only a move by the user seeks. updateProgress sets the bar itself, and lands here with
		// fromUser false.
		if (fromUser) {
			activity.libVlc.setTime(progress);
			HustPlayerActivity.updateProgress(activity);
			HustPlayerActivity.showInfoNoFade(activity, DeviceUtils.millisToString(progress));
		}
	}
}
