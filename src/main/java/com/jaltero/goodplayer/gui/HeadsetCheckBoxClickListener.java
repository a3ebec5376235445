package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.preference.CheckBoxPreference;

import com.jaltero.goodplayerpro.PlaybackManager;

/**
 * Tells the player whether to pause when the headset is unplugged.
 */
public class HeadsetCheckBoxClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public HeadsetCheckBoxClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		PlaybackManager.getInstance().detectHeadset(((CheckBoxPreference) preference).isChecked());
		return true;
	}
}
