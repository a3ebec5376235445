package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.preference.TwoStatePreference;

import com.jaltero.goodplayerpro.PlaybackManager;

/**
 * Tells the player whether to pause when the headset is unplugged.
 */
public class HeadsetTwoStateClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public HeadsetTwoStateClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		PlaybackManager.getInstance().detectHeadset(((TwoStatePreference) preference).isChecked());
		return true;
	}
}
