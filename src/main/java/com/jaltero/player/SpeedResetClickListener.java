/*
 * Returns playback to normal speed by putting the speed slider at its middle and setting libVLC's
 * rate to 1.
 */
package com.jaltero.player;

import android.view.View;

import org.videolan.libvlc.LibVLC;

final class SpeedResetClickListener implements View.OnClickListener {

	final PlaybackSpeedControl speedControl;
	
	
	SpeedResetClickListener(PlaybackSpeedControl speedControl){
		this.speedControl = speedControl;
	}

	@Override
	public final void onClick(View v) {
        speedControl.seekBar.setProgress(100);
        // This is set directly as well, because setProgress(100) fires no change event when the
        // slider is already at 100.
        LibVLC.getExistingInstance().setRate(1);
	}

}
