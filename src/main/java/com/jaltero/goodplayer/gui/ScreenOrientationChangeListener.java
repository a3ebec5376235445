package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Keeps the chosen screen orientation as screen_orientation_value, which the player reads.
 */
public class ScreenOrientationChangeListener implements Preference.OnPreferenceChangeListener {
	private final PreferencesActivity activity;

	public ScreenOrientationChangeListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("screen_orientation_value", (String) newValue).commit();
		return true;
	}
}
