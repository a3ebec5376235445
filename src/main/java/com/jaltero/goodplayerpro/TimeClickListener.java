package com.jaltero.goodplayerpro;

import android.view.View;

final class TimeClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	TimeClickListener(HustPlayerActivity hpa) {
		activity = hpa;
	}

	@Override
	public final void onClick(View v) {
		// Switches the length text between the length and the time left.
		activity.showRemaining = !activity.showRemaining;
		HustPlayerActivity.updateProgress(activity);
	}
}
