package com.jaltero.goodplayerpro;

import android.view.View;

final class DvdChapterClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	DvdChapterClickListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Opens the chapter list of the current DVD title.
		HustPlayerActivity.showChapterDialog(activity);
	}
}
