package com.jaltero.player;

import android.view.View;

import com.jaltero.util.CommonUtils;

import org.videolan.libvlc.LibVLC;

final class AudioDelayIncreaseListener implements View.OnClickListener {

	
	final SubtitleAudioDelayControl delayControl;
	
	
	AudioDelayIncreaseListener(SubtitleAudioDelayControl delayControl){
		this.delayControl = delayControl;
	}

	@Override
	public final void onClick(View v){
		// Reads the live delay, so changes made elsewhere are kept. Each click adds 100 ms (libVLC
		// counts in µs), and the hint shows the value just written.
		long delay = LibVLC.getExistingInstance().getAudioDelay();
		delay += 100000;
		LibVLC.getExistingInstance().setAudioDelay(delay);
		delayControl.audioDelayHint.setText(CommonUtils.formatDelay(delay));
	}

}
