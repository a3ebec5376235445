package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

final class TitleSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final String[] names;

	TitleSelectListener(HustPlayerActivity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog lists the names; the chosen name gives back its title id.
		Integer id = HustPlayerActivity.keyOf(activity.dvdTitles, names[which]);
		if (id != null) {
			activity.libVlc.setTitle(id);
			// The chapter list follows the title.
			activity.dvdChapters = activity.libVlc.getChapterTrackDescriptionForTitleIndex(id);
		}
		dialog.dismiss();
	}
}
