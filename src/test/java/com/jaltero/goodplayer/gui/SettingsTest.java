package com.jaltero.goodplayer.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.ListPreference;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.HustPlayerActivity;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

/** Settings and About from MainActivity's options menu, and the search suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class, LibVLC.class, EventHandler.class);
		app = RuntimeEnvironment.getApplication();
		TestDevice.bindAudioService();
		main = TestDevice.startMain();
	}

	/** Picks the value in the list entry's dialog (these entries have no change listener). */
	private static void choose(PreferencesActivity prefs, String key, String value) {
		((ListPreference) prefs.findPreference(key)).setValue(value);
	}

	@Test
	public void themeChangeRecreatesMainAndPlayerSettingsReachLibVlc() throws Exception {
		assertEquals(R.style.Theme_GoodPlayerWhite, main.get().getThemeResId());
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup().get();
		assertEquals("Hardware audio", prefs.findPreference("aout").getSummary());

		choose(prefs, "network_caching", "3000");
		Field caching = LibVLC.class.getDeclaredField("networkCaching");
		caching.setAccessible(true);
		assertEquals(3000, caching.get(LibVLC.getExistingInstance()));

		choose(prefs, "app_theme", "1");
		prefs.finish();
		shadowOf(main.get()).receiveResult(request.intent, shadowOf(prefs).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals(R.style.Theme_GoodPlayerBlack, main.get().getThemeResId());
	}

	@Test
	public void aboutShowsTheVersionAndOpensEachLink() {
		shadowOf(main.get()).clickMenuItem(R.id.menu_about);
		HustAboutActivity about = Robolectric.buildActivity(HustAboutActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		assertEquals("GoodPlayer Pro 1.0", ((TextView) about.findViewById(R.id.about)).getText().toString());

		about.findViewById(R.id.email_goodplayer).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals("mailto:feedback@example.invalid", mail.getDataString());
		assertEquals("About GoodPlayer Pro 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		int[] buttons = { R.id.twitter_goodplayer, R.id.facebook_goodplayer, R.id.online_help, R.id.rate_me };
		String[] links = { about.getString(R.string.twitter_url), about.getString(R.string.facebook_url),
				about.getString(R.string.online_help_url), "market://details?id=com.jaltero.goodplayerpro" };
		for (int i = 0; i < buttons.length; i++) {
			about.findViewById(buttons[i]).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(links[i], view.getDataString());
		}
	}

	@Test
	public void searchSuggestsTheMediaWhoseTitleHoldsTheKey() throws Exception {
		ServerStore store = ServerStore.getInstance(app);
		store.addMedia(new MediaItem("file:///sdcard/Music/Blue%20Moon.mp3", false));
		store.addMedia(new MediaItem("file:///sdcard/Music/Red.mp3", false));
		// As the search UI asks, from the searchable settings of the activity that takes the picked one.
		SearchableInfo searchable = SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(
				new ComponentName(app, HustPlayerActivity.class), PackageManager.GET_META_DATA), 0);
		Cursor cursor = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(searchable, "MOON");
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Blue Moon", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("file:///sdcard/Music/Blue%20Moon.mp3",
				cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		cursor.close();
		assertEquals(Intent.ACTION_VIEW, searchable.getSuggestIntentAction());
	}
}
