package com.jaltero.goodplayer.interfaces;

/**
 * Called by PlaybackManager once the audio service is bound.
 */
public interface IServiceConnectedCallback {
	void onServicesConnected();
}
