/*
 * Passes the player's control events to the activity: play/pause toggles on libVLC's current
 * state, seek moves by a delta from the current time, and next and previous go to the activity's
 * static helpers. Play/pause and seek also show the overlay with 8000.
 */
package com.jaltero.goodplayerpro;

import com.jaltero.goodplayer.interfaces.OnPlayerControlListener;

final class PlayerControlListener implements OnPlayerControlListener {
	final HustPlayerActivity activity;

	PlayerControlListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPlayPause() {
		// The state is read at click time, so the one control both pauses and resumes.
		if (activity.libVlc.isPlaying())
			HustPlayerActivity.pausePlayback(activity);
		else
			HustPlayerActivity.resumePlayback(activity);
		activity.showOverlay(8000);
	}

	@Override
	public final void onSeek(int delta) {
		// A jump back before the start goes to 0.
		activity.libVlc.setTime(Math.max(0, activity.libVlc.getTime() + delta));
		activity.showOverlay(8000);
	}

	@Override
	public final void onGoNextButtonClicked() {
		HustPlayerActivity.playNext(activity);
	}

	@Override
	public final void onGoPreviousButtonClicked() {
		HustPlayerActivity.playPrevious(activity);
	}
}
