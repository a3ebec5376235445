/*
 * Compound view that inflates the video_player_seekbar layout into itself and exposes its seek bar
 * and reset button, plus setters for the title, three hint labels and a value label.
 */
package com.jaltero.goodplayer.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltero.goodplayerpro.R;

public class CustomerSeekBarSelector extends LinearLayout {
    public final SeekBar seekBar;
    protected final Button resetButton;
    private final TextView seekTitle;
    private final TextView seekTextHint;
    private final TextView leftTextHint;
    private final TextView middleTextHint;
    private final TextView rightTextHint;
 
    public CustomerSeekBarSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Because attachToRoot is true the layout's views become children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.video_player_seekbar, this, true);

        seekBar = (SeekBar) findViewById(R.id.speed_seek_bar);
	resetButton = (Button) findViewById(R.id.reset);
	seekTitle = (TextView) findViewById(R.id.seek_title);
        seekTextHint = (TextView) findViewById(R.id.seek_text_hint);
	leftTextHint = (TextView) findViewById(R.id.left_text_hint);
	middleTextHint = (TextView) findViewById(R.id.middle_text_hint);
	rightTextHint = (TextView) findViewById(R.id.right_text_hint);
    }

    public final void setTitleText(final int resId) {
	seekTitle.setText(resId);
    }

    /**
     * A resource id of 0 leaves that label's current text unchanged, so callers can update only
     * some of the three labels.
     */
    public final void setHintTexts(final int leftId, final int middleId, final int rightId) {
        if (leftId != 0)
	    leftTextHint.setText(leftId);
	if (middleId != 0)
	    middleTextHint.setText(middleId);
	if (rightId != 0)
	    rightTextHint.setText(rightId);
    }

    /**
     * Passing null hides the value label entirely instead of showing empty text.
     */
    public final void setValueText(final String txt) {
	seekTextHint.setText(txt);
	seekTextHint.setVisibility(txt != null ? VISIBLE : GONE);
    }
}
