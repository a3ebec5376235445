package com.jaltero.goodplayer.gui;

import android.view.View;

import com.jaltero.goodplayerpro.R;

/**
 * Opens the app's Twitter page.
 */
public class TwitterClickListener implements View.OnClickListener {
	private final HustAboutActivity activity;

	public TwitterClickListener(HustAboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		HustAboutActivity.openUrl(activity, activity.getString(R.string.twitter_url));
	}
}
