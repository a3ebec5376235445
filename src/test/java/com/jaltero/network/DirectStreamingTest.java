/*
 * Drives the direct-streaming screen of the main activity: adding an entry through its dialog,
 * playing a typed address and a listed row, editing and deleting rows through the context menu,
 * and emptying the list from the settings screen. setUp resets the shared singletons and binds the
 * audio service before the activity starts. The helpers read the list's row texts and the location
 * of the playback manager's current media.
 */
package com.jaltero.network;

import static com.jaltero.TestDevice.fill;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.gui.PreferencesActivity;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The direct-streaming screen from the side menu. The LibVLC stand-in opens no stream. */
@RunWith(RobolectricTestRunner.class)
public class DirectStreamingTest {
	private MainActivity main;
	private DirectStreamingListFragment screen;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		TestDevice.bindAudioService();
		main = TestDevice.startMain().get();
		TestDevice.open(main, "Direct streaming");
		// The side-menu entry puts the screen into the activity's fragment placeholder, so it is
		// looked up there.
		screen = (DirectStreamingListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private String rows() {
		return TestDevice.rows(screen.getListView());
	}

	/** Picks an item of a row's context menu. */
	private void contextItem(int id, int position) {
		TestDevice.contextItem(screen, id, new AdapterView.AdapterContextMenuInfo(null, position, 0));
	}

	private static String playing() {
		return PlaybackManager.getInstance().getCurrentMedia().getLocation();
	}

	@Test
	public void addPlayEditAndDeleteStreams() {
		screen.getView().findViewById(R.id.add_direct_streaming_info).performClick();
		// The name is left empty, so the row shows the last path part of the URL.
		fill(DialogInterface.BUTTON_POSITIVE, R.id.direct_streaming_url, "http://localhost/live/radio.mp3",
				R.id.direct_streaming_name, "");
		assertEquals("radio.mp3", rows());

		// An address typed into the field plays at once and is kept under its last part.
		((EditText) screen.getView().findViewById(R.id.direct_streaming_input)).setText("http://localhost/tv.ts");
		screen.getView().findViewById(R.id.direct_streaming_go).performClick();
		// Runs what the click posted to the main looper before the current media is read.
		ShadowLooper.idleMainLooper();
		assertEquals("http://localhost/tv.ts", playing());
		// The entry kept for the typed address only shows once the rows are reloaded.
		screen.refreshListView();
		assertEquals("radio.mp3,tv.ts", rows());

		shadowOf(screen.getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("http://localhost/live/radio.mp3", playing());
		// Clicking one row puts both listed entries into the playlist, not just the chosen one.
		assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());

		contextItem(R.id.edit_server_info, 0);
		fill(DialogInterface.BUTTON_POSITIVE, R.id.direct_streaming_name, "Radio");
		// After the rename the entry is listed after tv.ts, so row 0 is tv.ts for the delete
		// below.
		assertEquals("tv.ts,Radio", rows());
		contextItem(R.id.delete_server_info, 0);
		assertEquals("Radio", rows());

		// Settings' clear entry empties the list.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// The menu click only records an intent, so the settings activity is built from that
		// intent and set up here.
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Preference clear = prefs.findPreference("clear_direct_streaming_list");
		// Calls the preference's click listener directly, the handler a tap would reach.
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		screen.refreshListView();
		assertEquals("", rows());
	}
}
