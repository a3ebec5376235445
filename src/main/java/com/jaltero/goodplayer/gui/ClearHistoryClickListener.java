package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.widget.Toast;

import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;

/**
 * Forgets where each media was left.
 */
public class ClearHistoryClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public ClearHistoryClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ServerStore.getInstance(activity).clearHistory();
		GoodPlayerHelper.getInstance().reload(activity);
		Toast.makeText(activity, preference.getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
