package com.jaltero.goodplayerpro;

import android.media.AudioManager;

import org.videolan.libvlc.LibVLC;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final AudioService service;

	AudioFocusListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Transient loss only lowers the volume to 36 instead of pausing. A permanent loss pauses
		// the playback. Every change but a transient loss restores the volume to 100.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
			// Another app holds the focus for good
			LibVLC.getExistingInstance().setVolume(100);
			service.pause();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Lower the volume
			LibVLC.getExistingInstance().setVolume(36);
			break;

		default:
			// Reset volume
			LibVLC.getExistingInstance().setVolume(100);
			break;
		}
	}
}
