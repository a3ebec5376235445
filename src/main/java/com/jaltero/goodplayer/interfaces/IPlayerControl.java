package com.jaltero.goodplayer.interfaces;

/**
 * The player's control bar; the implementation is a View.
 */
public interface IPlayerControl {
	void setOnPlayerControlListener(OnPlayerControlListener listener);

	/** Shows the seek buttons only for media with a known length. */
	void setSeekable(boolean seekable);

	/** Shows the pause button while playing, the play button otherwise. */
	void setState(boolean isPlaying);
}
