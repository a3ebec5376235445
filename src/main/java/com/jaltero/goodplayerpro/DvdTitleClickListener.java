package com.jaltero.goodplayerpro;

import android.view.View;

final class DvdTitleClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	DvdTitleClickListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Opens the DVD title list.
		HustPlayerActivity.showTitleDialog(activity);
	}
}
