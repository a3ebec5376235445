package com.jaltero.goodplayer.interfaces;

/**
 * Told by the audio service when its media or play state changed.
 */
public interface IAudioServiceCallback {
	void update();
}
