package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

import com.jaltero.goodplayer.ServerStore;

final class SubtitleTrackSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final String[] names;

	SubtitleTrackSelectListener(HustPlayerActivity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog lists the names; the chosen name gives back its subtitle track id.
		Integer id = HustPlayerActivity.keyOf(activity.spuTracks, names[which]);
		if (id != null) {
			activity.libVlc.setSpuTrack(id);
			// Kept with the media, so loadTracks picks it again next time.
			ServerStore.getInstance(activity).updateMedia(activity.mediaPath,
				ServerStore.MediaField.MEDIA_SPUTRACK, id);
		}
		dialog.dismiss();
	}
}
