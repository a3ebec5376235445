package com.jaltero.player;

import android.view.View;

import com.jaltero.util.CommonUtils;

import org.videolan.libvlc.LibVLC;

final class SubtitleDelayIncreaseListener implements View.OnClickListener {

	
	final SubtitleAudioDelayControl delayControl;
	
	
	SubtitleDelayIncreaseListener(SubtitleAudioDelayControl delayControl){
		this.delayControl = delayControl;
	}

	@Override
	public final void onClick(View v) {
		// Reads the live subtitle delay, so changes made elsewhere are kept. Each click adds 100 ms
		// (libVLC counts in µs), and the hint shows the value written.
		long delay = LibVLC.getExistingInstance().getSpuDelay();
		delay += 100000;
		LibVLC.getExistingInstance().setSpuDelay(delay);
		delayControl.subtitleDelayHint.setText(CommonUtils.formatDelay(delay));
	}

}
