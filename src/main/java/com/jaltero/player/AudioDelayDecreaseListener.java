package com.jaltero.player;

import android.view.View;

import com.jaltero.util.CommonUtils;

import org.videolan.libvlc.LibVLC;

final class AudioDelayDecreaseListener implements View.OnClickListener {

	
	final SubtitleAudioDelayControl delayControl;
	
	
	AudioDelayDecreaseListener(SubtitleAudioDelayControl delayControl){
		this.delayControl = delayControl;
	}

	@Override
	public final void onClick(View v) {
		// Reads the live delay and subtracts 100 ms (libVLC counts in µs). No lower bound is
		// applied, so the value can go negative.
		long delay = LibVLC.getExistingInstance().getAudioDelay();
		delay -= 100000;
		LibVLC.getExistingInstance().setAudioDelay(delay);
		delayControl.audioDelayHint.setText(CommonUtils.formatDelay(delay));

	}

}
