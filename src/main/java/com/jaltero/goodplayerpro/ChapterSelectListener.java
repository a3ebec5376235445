package com.jaltero.goodplayerpro;

import android.content.DialogInterface;

import java.util.Map;

final class ChapterSelectListener implements DialogInterface.OnClickListener {
	final HustPlayerActivity activity;
	final String[] names;

	ChapterSelectListener(HustPlayerActivity hpa, String[] names) {
		activity = hpa;
		this.names = names;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog lists the names; the chosen name gives back its chapter id.
		for (Map.Entry<Integer, String> entry : activity.dvdChapters.entrySet()) {
			if (entry.getValue().equals(names[which])) {
				activity.libVlc.setChapter(entry.getKey());
				break;
			}
		}
		dialog.dismiss();
	}
}
