package com.jaltero.goodplayerpro;

import android.view.View;

final class SizeClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	// Names of the aspect modes 0..6, in changeSurfaceSize's order.
	private static final int[] MODE_NAMES = { R.string.surface_best_fit, R.string.surface_fit_horizontal,
			R.string.surface_fit_vertical, R.string.surface_fill, R.string.surface_16_9, R.string.surface_4_3,
			R.string.surface_original };

	SizeClickListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Steps to the next aspect mode, after the last back to the first, and names it.
		activity.aspectMode = (activity.aspectMode + 1) % MODE_NAMES.length;
		HustPlayerActivity.changeSurfaceSize(activity);
		HustPlayerActivity.showInfoResource(activity, MODE_NAMES[activity.aspectMode]);
		activity.showOverlay(8000);
	}
}
