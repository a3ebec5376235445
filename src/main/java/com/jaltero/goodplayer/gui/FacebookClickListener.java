package com.jaltero.goodplayer.gui;

import android.view.View;

import com.jaltero.goodplayerpro.R;

/**
 * Opens the app's Facebook page.
 */
public class FacebookClickListener implements View.OnClickListener {
	private final HustAboutActivity activity;

	public FacebookClickListener(HustAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		HustAboutActivity.openUrl(activity, activity.getString(R.string.facebook_url));
	}
}
