package com.jaltero.goodplayerpro;

import android.view.View;

final class LockClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	LockClickListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Locks the screen. The flag is set first, so the overlay stays hidden.
		activity.locked = true;
		HustPlayerActivity.lockScreen(activity);
	}
}
