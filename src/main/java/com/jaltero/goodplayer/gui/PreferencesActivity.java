/*
 * Settings screen loaded from the preferences XML that attaches click and change listeners to
 * several entries and offers audio output choices based on audio hardware support. It keeps each
 * list preference's summary showing its current entry, refreshed on resume and on every change. It
 * listens for shared preference changes from onCreate until onDestroy: engine-related keys cause
 * the preferences to be reapplied and LibVLC to be restarted, and a theme change sets
 * RESULT_CHANGE_THEME as the result. While in the foreground it is bound to PlaybackManager,
 * binding in onResume and unbinding in onPause.
 */
package com.jaltero.goodplayer.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.jaltero.goodplayer.DeviceUtils;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;

import java.util.Arrays;
import java.util.List;

import org.videolan.libvlc.LibVLC;

public class PreferencesActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final static String TAG = "PreferencesActivity";

    public final static int RESULT_RESCAN = 2;
    public final static int RESULT_CHANGE_THEME = 3;

    public final static String NAME = "VlcSharedPreferences";
    public final static String VIDEO_RESUME_TIME = "VideoResumeTime";
    public final static String VIDEO_SUBTITLE_FILES = "VideoSubtitleFiles";
    public final static String LAST_MEDIA = "LastMedia";

    /**
     * Keys whose summaries mirror the selected entry; each must be a ListPreference in the XML
     * because onResume and onSharedPreferenceChanged cast them to that type.
     */
    private final static String[] preferenceKeys = {
        "repeat_type",
	"subtitles_text_encoding", "screen_orientation", "audio_channel", "network_caching",
	"subtitles_font_size", "subtitles_font_color", "subtitles_font_style", "app_theme", "aout", "vout",
	"chroma_format"
    };
    /**
     * List view of the same array, used for the contains check in onSharedPreferenceChanged.
     */
    private final static List<String> preferenceKeyList = Arrays.asList(preferenceKeys);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	final String appTheme = prefs.getString("app_theme", "0");
	// As in the other screens, "0" selects the white theme and any other value the black one, and
	// it is set before super.onCreate.
	if (appTheme.equals("0"))
	    setTheme(R.style.Theme_PrefsWhite);
	else
	    setTheme(R.style.Theme_PrefsBlack);

	super.onCreate(savedInstanceState);
	if (getSupportActionBar() != null)
	    getSupportActionBar().hide();

        addPreferencesFromResource(R.xml.preferences);
	Preference pref = findPreference("directories");
	pref.setOnPreferenceClickListener(new DirectoriesClickListener(this));

	pref = findPreference("screen_orientation");
	pref.setOnPreferenceChangeListener(new ScreenOrientationChangeListener(this));

	// The headset entry is cast to TwoStatePreference when headset support is reported and to
	// CheckBoxPreference otherwise, each with its own listener class.
	if (DeviceUtils.hasHeadsetSupport()) {
	    pref = (TwoStatePreference)findPreference("enable_headset_detection");
	    pref.setOnPreferenceClickListener(new HeadsetTwoStateClickListener(this));
	} else {
	    final CheckBoxPreference headsetCheckBox = (CheckBoxPreference)findPreference("enable_headset_detection");
	    headsetCheckBox.setOnPreferenceClickListener(new HeadsetCheckBoxClickListener(this));
	}


	pref = findPreference("clear_history");
	pref.setOnPreferenceClickListener(new ClearHistoryClickListener(this));

	pref = findPreference("clear_media_db");
	pref.setOnPreferenceClickListener(new ClearMediaDbClickListener(this));

	pref = findPreference("clear_add_servers");
	pref.setOnPreferenceClickListener(new ClearAddServersClickListener(this));

	pref = findPreference("clear_direct_streaming_list");
	pref.setOnPreferenceClickListener(new ClearDirectStreamingClickListener(this));

	final ListPreference aoutPref = (ListPreference) findPreference("aout");
	// Entries and values come from matching array pairs, so a stored value always belongs to the
	// set being shown.
	int entries = DeviceUtils.isAudioHwSupported() ? R.array.aouts : R.array.aouts_froyo;
	int values = DeviceUtils.isAudioHwSupported() ? R.array.aouts_values : R.array.aouts_values_froyo;
	aoutPref.setEntries(entries);
	aoutPref.setEntryValues(values);
	// When nothing has been stored yet the default is "2" with audio hardware support and "0"
	// without.
	if (aoutPref.getValue() == null)
	    aoutPref.setValue(DeviceUtils.isAudioHwSupported() ? "2" : "0");

	PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Paired with the register in onCreate
	PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Paired with bind in onResume, so the screen is a client only while it is in the foreground.
	PlaybackManager.getInstance().unbind(this);
    }

    @Override
    protected void onResume() {
	super.onResume();
        PlaybackManager.getInstance().bind(this);
	// Every key's stored value is read with a default of "0"; a value not among the entry values
	// gives index -1, which falls back to 0 so the first entry is shown as the summary.
	for (String key : preferenceKeys) {
	    ListPreference pref = (ListPreference) findPreference(key);
	    int index = pref.findIndexOfValue(PreferenceManager.getDefaultSharedPreferences(this).getString(key, "0"));
	    if (index == -1)
		index = 0;

	    pref.setSummary(pref.getEntries()[index]);
	}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	// Keys are compared ignoring case; a change to any of these applies the preferences through
	// DeviceUtils and then restarts LibVLC.
	if (key.equalsIgnoreCase("enable_iomx") || key.equalsIgnoreCase("subtitles_text_encoding")
	    || key.equalsIgnoreCase("aout") || key.equalsIgnoreCase("vout")
	    || key.equalsIgnoreCase("enable_frame_skip") || key.equalsIgnoreCase("enable_time_stretching_audio")
	    || key.equalsIgnoreCase("enable_deblocking") || key.equalsIgnoreCase("chroma_format")
	    || key.equalsIgnoreCase("enable_verbose_mode") || key.equalsIgnoreCase("network_caching")
	    || key.equalsIgnoreCase("subtitles_font_size") || key.equalsIgnoreCase("subtitles_font_color")
	    || key.equalsIgnoreCase("subtitles_font_style")) {
	    DeviceUtils.applyPreferences(sharedPreferences);
	    LibVLC.restart(this);
	}

	// Only keys in the list are updated here, because only those are known to be ListPreferences,
	// and the same fallback to the first entry applies.
	if (preferenceKeyList.contains(key)) {
	    ListPreference pref = (ListPreference) findPreference(key);
	    int index = pref.findIndexOfValue(sharedPreferences.getString(key, "0"));
	    if (index == -1)
		index = 0;

	    pref.setSummary(pref.getEntries()[index]);
	}
	// The theme result is set on every change of app_theme, so the caller receives
	// RESULT_CHANGE_THEME when this screen closes.
	if (key.equals("app_theme"))
	    this.setResult(RESULT_CHANGE_THEME);
    }
}
