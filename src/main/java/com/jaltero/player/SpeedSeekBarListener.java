/*
 * Turns each speed slider position into a playback rate on a log scale, shows it on the panel and
 * applies it to libVLC.
 */
package com.jaltero.player;

import android.widget.SeekBar;

import com.jaltero.goodplayer.DeviceUtils;

import org.videolan.libvlc.LibVLC;

final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final PlaybackSpeedControl speedControl;
	
	
	SpeedSeekBarListener(PlaybackSpeedControl speedControl){
		this.speedControl = speedControl;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The speed is 4^(progress/100 − 1): progress 0 gives 0.25, 100 gives 1, 150 gives 2 and
		// 200 gives 4.
		float speed = (float) Math.pow(4, progress/100.0 - 1);
		speedControl.setValueText(DeviceUtils.formatSpeed(speed));
        LibVLC.getExistingInstance().setRate(speed);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
