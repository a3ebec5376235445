/*
 * A bar of player buttons inflated from a layout: back and forward seek, play/pause, next and
 * previous. Each button gets a small click listener that reads this control's listener field only
 * when clicked, so setOnPlayerControlListener takes effect at once, whether it is called before or
 * after the buttons are set up. setSeekable hides or shows the two seek buttons, and setState
 * swaps the play button's icon.
 */
package com.jaltero.goodplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltero.goodplayer.interfaces.IPlayerControl;
import com.jaltero.goodplayer.interfaces.OnPlayerControlListener;
import com.jaltero.goodplayerpro.R;

/**
 * 经典播放器控制界面
 * 
 */
public class PlayerControlClassic extends LinearLayout implements IPlayerControl {
	/**
	 * Package-visible so that the click listener classes can read it; while it is null, clicks do
	 * nothing.
	 */
	OnPlayerControlListener listener = null;
	
	private View backwardButton;
	private View playButton;
	private View forwardButton;
	private View nextButton = null;
	private View previousButton = null;
	
	/**
	 * UI布局初始化
	 * */
	public PlayerControlClassic(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.player_contol_classic, this, true);

        // The listener fields declared below are initialized right after super() returns and
        // before the rest of this constructor runs, so they are non-null when passed here.
        backwardButton = findViewById(R.id.player_overlay_backward);
        backwardButton.setOnClickListener(seekBackListener);
        playButton = findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(playPauseListener);
        forwardButton = findViewById(R.id.player_overlay_forward);
        forwardButton.setOnClickListener(seekForwardListener);
        
		nextButton = findViewById(R.id.goNext);
		nextButton.setOnClickListener(goNextListener);
		previousButton = findViewById(R.id.goPrevious);
		previousButton.setOnClickListener(goPreviousListener);
	}

	@Override
	public void setOnPlayerControlListener(OnPlayerControlListener l) {
		this.listener = l;
	}

	@Override
	public void setSeekable(boolean seekable) {
		// INVISIBLE rather than GONE keeps the buttons' space in the layout.
		backwardButton.setVisibility(seekable ? View.VISIBLE : View.INVISIBLE);
		forwardButton.setVisibility(seekable ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setState(boolean isPlaying) {
		// The play button must be an ImageView in the layout. It shows the pause icon while
		// playing and the play icon otherwise.
		if (isPlaying) {
			((ImageView)playButton).setImageResource(R.drawable.ic_player_pause);
		} else {
			((ImageView)playButton).setImageResource(R.drawable.ic_player_play);
		}
	}

    private OnClickListener seekBackListener = new SeekBackClickListener(this);
    private OnClickListener playPauseListener = new PlayPauseClickListener(this);
    private OnClickListener seekForwardListener = new SeekForwardClickListener(this);
    private OnClickListener goNextListener = new GoNextClickListener(this);
    private OnClickListener goPreviousListener = new GoPreviousClickListener(this);
}
