/*
 * Builds the playback speed panel from libVLC's current rate and wires its slider and reset button
 * to listeners that set the rate.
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

public class PlaybackSpeedControl extends CustomerSeekBarSelector{
	
	public PlaybackSpeedControl(Context ctx, AttributeSet set){
		super(ctx,set);
		initControl();
	}
	
	private void initControl(){
        // Speed 1 is used in the layout editor or when there is no libVLC instance, which puts the
        // slider at its middle, 100.
        float speed = 1;
        if (!isInEditMode()){
	        final LibVLC libVlc = LibVLC.getExistingInstance();
	        if (libVlc != null){
	        	speed = libVlc.getRate();
	        }
        }
        setTitleText(R.string.playback_speed);
        setValueText(DeviceUtils.formatSpeed(speed));
        setHintTexts(R.string.speed_left_hit, R.string.speed_middle_hit, R.string.speed_right_hit);
        // progress 0..200 maps to speed 0.25x..4x on a log scale
        seekBar.setMax(200);
        // This inverts the slider's mapping: progress = (log4(speed) + 1) × 100. Speed 2 gives
        // (0.5 + 1) × 100 = 150, and the int cast truncates any fraction.
        seekBar.setProgress((int)((Math.log(speed)/Math.log(4)+1) * 100));
        seekBar.setOnSeekBarChangeListener(seekListener);
        resetButton.setOnClickListener(resetClickListener);
	};
	
    /**
     * These are created before initControl runs, so they are not null when it attaches them.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SpeedSeekBarListener(this);
    private View.OnClickListener resetClickListener = new SpeedResetClickListener(this);
	
}
