package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

import java.util.Map;

final class TitleSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final String[] names;

	TitleSelectListener(HustPlayerActivity hpa, String[] names) {
		activity = hpa;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog lists the names; the chosen name gives back its title id.
		for (Map.Entry<Integer, String> entry : activity.dvdTitles.entrySet()) {
			if (entry.getValue().equals(names[which])) {
				activity.libVlc.setTitle(entry.getKey());
				// The chapter list follows the title.
				activity.dvdChapters = activity.libVlc.getChapterTrackDescriptionForTitleIndex(entry.getKey());
				break;
			}
		}
		dialog.dismiss();
	}
}
