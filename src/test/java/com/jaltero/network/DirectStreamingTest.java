package com.jaltero.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.gui.PreferencesActivity;
import com.jaltero.goodplayer.gui.SidebarAdapter;
import com.jaltero.goodplayerpro.AudioService;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The direct-streaming screen from the side menu. The LibVLC stand-in opens no stream. */
@RunWith(RobolectricTestRunner.class)
public class DirectStreamingTest {
	private MainActivity main;
	private DirectStreamingListFragment screen;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, AudioService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(intent));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView sidebar = (ListView) main.findViewById(R.id.sidebar);
		for (int i = 0; i < sidebar.getCount(); i++)
			if ("direct_streaming".equals(((SidebarAdapter.SidebarEntry) sidebar.getItemAtPosition(i)).id))
				shadowOf(sidebar).performItemClick(i);
		ShadowLooper.idleMainLooper();
		screen = (DirectStreamingListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private String rows() {
		StringBuilder rows = new StringBuilder();
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++)
			rows.append(rows.length() > 0 ? "," : "").append(list.getItemAtPosition(i));
		return rows.toString();
	}

	/** Fills the stream dialog's fields and presses OK; null leaves a field as it is. */
	private void fill(String url, String name) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View view = shadowOf(dialog).getView();
		if (url != null)
			((EditText) view.findViewById(R.id.direct_streaming_url)).setText(url);
		if (name != null)
			((EditText) view.findViewById(R.id.direct_streaming_name)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of a row's context menu. */
	private void contextItem(int id, final int position) {
		screen.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		ShadowLooper.idleMainLooper();
	}

	private static String playing() {
		return PlaybackManager.getInstance().getCurrentMedia().getLocation();
	}

	@Test
	public void addPlayEditAndDeleteStreams() {
		screen.getView().findViewById(R.id.add_direct_streaming_info).performClick();
		fill("http://localhost/live/radio.mp3", "");
		assertEquals("radio.mp3", rows());

		// An address typed into the field plays at once and is kept under its last part.
		((EditText) screen.getView().findViewById(R.id.direct_streaming_input)).setText("http://localhost/tv.ts");
		screen.getView().findViewById(R.id.direct_streaming_go).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://localhost/tv.ts", playing());
		screen.refreshListView();
		assertEquals("radio.mp3,tv.ts", rows());

		shadowOf(screen.getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("http://localhost/live/radio.mp3", playing());
		assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());

		contextItem(R.id.edit_server_info, 0);
		fill(null, "Radio");
		assertEquals("tv.ts,Radio", rows());
		contextItem(R.id.delete_server_info, 0);
		assertEquals("Radio", rows());

		// Settings' clear entry empties the list.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		Preference clear = prefs.findPreference("clear_direct_streaming_list");
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		screen.refreshListView();
		assertEquals("", rows());
	}
}
