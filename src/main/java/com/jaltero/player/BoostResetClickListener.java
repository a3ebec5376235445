/*
 * Resets the audio boost to 100% by moving the boost panel's slider back to zero and setting
 * libVLC's volume to 100.
 */
package com.jaltero.player;

import android.view.View;

import org.videolan.libvlc.LibVLC;

final class BoostResetClickListener implements View.OnClickListener {

	final PlaybackAudioBoostControl boostControl;
	
	
	BoostResetClickListener(PlaybackAudioBoostControl boostControl){
		this.boostControl = boostControl;
	}
	
	@Override
	public final void onClick(View v) {
        boostControl.seekBar.setProgress(0);
        // This is set directly as well, because setProgress(0) fires no change event when the
        // slider already sits at 0.
        LibVLC.getExistingInstance().setVolume(100);
	}

}
