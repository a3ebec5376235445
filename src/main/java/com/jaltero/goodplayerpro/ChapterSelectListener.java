package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

final class ChapterSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final String[] names;

	ChapterSelectListener(HustPlayerActivity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog lists the names; the chosen name gives back its chapter id.
		Integer id = HustPlayerActivity.keyOf(activity.dvdChapters, names[which]);
		if (id != null) {
			activity.libVlc.setChapter(id);
		}
		dialog.dismiss();
	}
}
