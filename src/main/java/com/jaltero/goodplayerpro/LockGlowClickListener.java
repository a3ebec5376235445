package com.jaltero.goodplayerpro;

import android.view.View;

final class LockGlowClickListener implements View.OnClickListener {
	final HustPlayerActivity activity;

	LockGlowClickListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The flag is cleared before unlockScreen, which shows the overlay only when unlocked.
		activity.locked = false;
		HustPlayerActivity.unlockScreen(activity);
	}
}
