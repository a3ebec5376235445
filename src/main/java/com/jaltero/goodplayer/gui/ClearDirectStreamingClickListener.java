package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.widget.Toast;

import com.jaltero.goodplayer.ServerStore;

/**
 * Forgets the saved direct-streaming links.
 */
public class ClearDirectStreamingClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public ClearDirectStreamingClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ServerStore.getInstance(activity).clearServerFileLinks();
		Toast.makeText(activity, preference.getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
