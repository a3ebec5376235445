package com.jaltero.goodplayer.gui;

import android.view.View;

import com.jaltero.goodplayerpro.R;

/**
 * Opens the online help.
 */
public class OnlineHelpClickListener implements View.OnClickListener {
	private final HustAboutActivity activity;

	public OnlineHelpClickListener(HustAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		HustAboutActivity.openUrl(activity, activity.getString(R.string.online_help_url));
	}
}
