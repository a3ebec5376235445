package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.widget.Toast;

import com.jaltero.goodplayer.ServerStore;

/**
 * Forgets the servers the user added.
 */
public class ClearAddServersClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public ClearAddServersClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ServerStore.getInstance(activity).clearServers();
		Toast.makeText(activity, preference.getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
