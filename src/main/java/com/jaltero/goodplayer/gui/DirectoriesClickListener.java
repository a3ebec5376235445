package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.content.Intent;

/**
 * Opens the folder picker, where the media folders are chosen.
 */
public class DirectoriesClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public DirectoriesClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, BrowserActivity.class));
		return true;
	}
}
