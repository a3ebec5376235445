/*
 * Turns each boost slider position, whether set by the user or by code, into a libVLC volume and
 * shows that volume on the panel.
 */
package com.jaltero.player;

import android.widget.SeekBar;

import com.jaltero.goodplayer.DeviceUtils;

import org.videolan.libvlc.LibVLC;

final class BoostSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final PlaybackAudioBoostControl boostControl;
	
	
	BoostSeekBarListener(PlaybackAudioBoostControl boostControl){
		this.boostControl = boostControl;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress counts the boost above 100%, so the range 0..300 becomes a volume of 100..400;
		// for example, progress 50 sets a volume of 150.
		progress += 100;
		boostControl.setValueText(DeviceUtils.formatVolume(progress));
        LibVLC.getExistingInstance().setVolume(progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
