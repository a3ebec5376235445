package com.jaltero.goodplayerpro;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final HustPlayerActivity activity;

	SystemUiVisibilityListener(HustPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		// A touch brings the hidden navigation bar back; the overlay then shows with it.
		if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && !activity.overlayShown)
			HustPlayerActivity.showDefaultOverlay(activity);
	}
}
