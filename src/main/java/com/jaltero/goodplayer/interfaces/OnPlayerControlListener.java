package com.jaltero.goodplayer.interfaces;

/**
 * Told about the clicks on the player's control bar.
 */
public interface OnPlayerControlListener {
	void onPlayPause();

	/** Seeks by delta ms (negative goes back). */
	void onSeek(int delta);

	void onGoNextButtonClicked();

	void onGoPreviousButtonClicked();
}
