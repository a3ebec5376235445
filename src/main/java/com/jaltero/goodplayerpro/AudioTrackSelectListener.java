package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

import com.jaltero.goodplayer.ServerStore;

final class AudioTrackSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final String[] names;

	AudioTrackSelectListener(HustPlayerActivity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog lists the names; the chosen name gives back its audio track id.
		Integer id = HustPlayerActivity.keyOf(activity.audioTracks, names[which]);
		if (id != null) {
			activity.libVlc.setAudioTrack(id);
			// Kept with the media, so loadTracks picks it again next time.
			ServerStore.getInstance(activity).updateMedia(activity.mediaPath,
				ServerStore.MediaField.MEDIA_AUDIOTRACK, id);
		}
		dialog.dismiss();
	}
}
