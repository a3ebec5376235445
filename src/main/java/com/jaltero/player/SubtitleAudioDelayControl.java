/*
 * Inflates the delay panel into this vertical layout, shows libVLC's current audio and subtitle
 * delays, and wires four buttons to listeners that step those delays by 100 ms and rewrite the
 * matching hint.
 */
package com.jaltero.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltero.util.CommonUtils;
import com.jaltero.goodplayerpro.R;

import org.videolan.libvlc.LibVLC;

public class  SubtitleAudioDelayControl extends LinearLayout {
	
	private Button audioPlusButton;
	private Button audioMinusButton;
	private Button subtitlePlusButton;
	private Button subtitleMinusButton;
	/**
	 * These are package-private so the delay listeners can write the new value into them after
	 * each click.
	 */
	TextView audioDelayHint;
	TextView subtitleDelayHint;
	
	public SubtitleAudioDelayControl(Context ctx, AttributeSet set){
		super(ctx,set);
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Passing attachToRoot as true makes the inflated views children of this layout, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.subtitle_audio_delay_control, this, true);
		audioPlusButton = (Button)findViewById(R.id.audio_plus);
		audioMinusButton = (Button)findViewById(R.id.audio_minus);
		subtitlePlusButton = (Button)findViewById(R.id.subtilte_plus);
		subtitleMinusButton = (Button)findViewById(R.id.subtitle_minus);
		subtitleDelayHint = (TextView)findViewById(R.id.subtitle_delay_hint);
		audioDelayHint = (TextView)findViewById(R.id.audio_delay_hint);
		// In the layout editor libVLC is not touched and the hints keep the text from the layout.
		if (!isInEditMode()){
	        long delaySubtitle = 0;
	        long delayAudio = 0;
	        final LibVLC libVlc = LibVLC.getExistingInstance();
	        // With no libVLC instance, both hints show a delay of zero.
	        if (libVlc != null){
	        	delaySubtitle = libVlc.getSpuDelay();
	        	delayAudio = libVlc.getAudioDelay();
	        }
	        subtitleDelayHint.setText(CommonUtils.formatDelay(delaySubtitle));
	        audioDelayHint.setText(CommonUtils.formatDelay(delayAudio));
		}
		// Each listener reads the delay from libVLC on every click instead of using the value
		// shown here.
		audioPlusButton.setOnClickListener(new AudioDelayIncreaseListener(this));
		audioMinusButton.setOnClickListener(new AudioDelayDecreaseListener(this));
		subtitlePlusButton.setOnClickListener(new SubtitleDelayIncreaseListener(this));
		subtitleMinusButton.setOnClickListener(new SubtitleDelayDecreaseListener(this));
		
	}
	

}
