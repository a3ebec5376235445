package com.jaltero.player;

import android.view.View;

import com.jaltero.util.CommonUtils;

import org.videolan.libvlc.LibVLC;

final class SubtitleDelayDecreaseListener implements View.OnClickListener {

	
	final SubtitleAudioDelayControl delayControl;
	
	
	SubtitleDelayDecreaseListener(SubtitleAudioDelayControl delayControl){
		this.delayControl = delayControl;
	}

	@Override
	public final void onClick(View v) {
		// Reads the live subtitle delay and subtracts 100 ms (libVLC counts in µs). The result may
		// go below zero.
		long delay = LibVLC.getExistingInstance().getSpuDelay();
		delay -= 100000;
		LibVLC.getExistingInstance().setSpuDelay(delay);
		delayControl.subtitleDelayHint.setText(CommonUtils.formatDelay(delay));

	}

}
