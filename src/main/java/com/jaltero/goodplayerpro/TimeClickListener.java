package com.jaltero.goodplayerpro;

import android.view.View;

final class TimeClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	TimeClickListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Switches the length text between the length and the time left.
		activity.showRemaining = !activity.showRemaining;
		HustPlayerActivity.updateProgress(activity);
	}
}
