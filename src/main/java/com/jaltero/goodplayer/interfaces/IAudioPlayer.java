package com.jaltero.goodplayer.interfaces;

/**
 * A screen that shows the playback; PlaybackManager calls update() when the media or state changed.
 */
public interface IAudioPlayer {
	void update();
}
