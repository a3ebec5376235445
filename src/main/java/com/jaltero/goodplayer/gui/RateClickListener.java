package com.jaltero.goodplayer.gui;

import android.view.View;

/**
 * Opens the app's page in the store, where it can be rated.
 */
public class RateClickListener implements View.OnClickListener {
	private final HustAboutActivity activity;
	private final String packageName;

	public RateClickListener(HustAboutActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View v) {
		HustAboutActivity.openUrl(activity, "market://details?id=" + packageName);
	}
}
