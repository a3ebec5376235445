package com.jaltero.goodplayer.gui;

import android.preference.Preference;
import android.widget.Toast;

import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;

/**
 * Empties the media library; the next scan fills it again.
 */
public class ClearMediaDbClickListener implements Preference.OnPreferenceClickListener {
	private final PreferencesActivity activity;

	public ClearMediaDbClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ServerStore.getInstance(activity).clearMedia();
		GoodPlayerHelper.getInstance().reload(activity);
		Toast.makeText(activity, preference.getTitle(), Toast.LENGTH_SHORT).show();
		return true;
	}
}
