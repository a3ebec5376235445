/*
 * Builds the audio boost panel from libVLC's current volume and wires its slider and reset button
 * to listeners that write the volume back.
 */
package com.jaltero.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayer.gui.CustomerSeekBarSelector;
import com.jaltero.goodplayerpro.R;

import org.videolan.libvlc.LibVLC;

public class PlaybackAudioBoostControl extends CustomerSeekBarSelector{
	
	public PlaybackAudioBoostControl(Context ctx, AttributeSet set){
		super(ctx,set);
		initControl();
	}
	
	private void initControl(){
        // The slider starts at 100% when the view is in the layout editor, when there is no libVLC
        // instance, or when the volume reads 0.
        int volume = 0;
        if (!isInEditMode()){
	        final LibVLC libVlc = LibVLC.getExistingInstance();
	        if (libVlc != null){
	        	volume = libVlc.getVolume();
	        }
        }
        if (volume == 0 ){
        	volume = 100;  //boost from 100%;
        }
        setTitleText(R.string.playback_auido_boost);
        setValueText(DeviceUtils.formatVolume(volume));
        setHintTexts(R.string.volume_left_hit,0,R.string.volume_right_hit);
        seekBar.setMax(300); //progress is the boost above 100%
        // Progress is the volume minus 100, so a volume of 250 puts the slider at 150.
        seekBar.setProgress(volume - 100);
        seekBar.setOnSeekBarChangeListener(seekListener);
        resetButton.setOnClickListener(resetClickListener);
	};
	
    /**
     * Field initializers run before the rest of the constructor body, so both listeners already
     * exist when initControl attaches them.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new BoostSeekBarListener(this);
    private View.OnClickListener resetClickListener = new BoostResetClickListener(this);
	
}
