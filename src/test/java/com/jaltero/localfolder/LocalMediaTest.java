/*
 * Tests the local folder screens reached from MainActivity, on a temporary folder set as external
 * storage. The tests cover choosing media folders in settings, listing and sorting folders and
 * files, playing, renaming and deleting, multi-select actions and saved playlists. setUp resets
 * three singletons, points storage at a fresh folder and binds the audio service, before any test
 * starts MainActivity. The helpers click menu items, tap rows or press a dialog's positive button,
 * each then idling the main looper so the resulting work has run. rows() reads the current
 * screen's list as comma-joined file names.
 */
package com.jaltero.localfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayer.gui.BrowserActivity;
import com.jaltero.goodplayer.gui.PreferencesActivity;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.LibVLC;

/**
 * The local media jobs, started from MainActivity, on folders the test makes under the storage root.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		root = tmp.newFolder("sdcard");
		// Storage is pointed at the temporary folder before MainActivity starts, so every screen
		// browses under it.
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		TestDevice.bindAudioService();
	}

	private static File file(File dir, String name, int size) throws IOException {
		// Creates any missing parent folders; size is the count of zero bytes written.
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	private void startMain() {
		main = TestDevice.startMain().get();
	}

	private void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns whatever fragment fills the placeholder now; it changes as the tests navigate.
	 */
	private Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private ListView list() {
		return TestDevice.layout((ListView) screen().getView().findViewById(android.R.id.list));
	}

	private String rows() {
		StringBuilder names = new StringBuilder();
		ListView list = list();
		// Each row's item is read as a File and names are joined with bare commas, e.g.
		// Alpha,beta.
		for (int i = 0; i < list.getCount(); i++)
			names.append(names.length() > 0 ? "," : "").append(((File) list.getItemAtPosition(i)).getName());
		return names.toString();
	}

	private void tap(int position) {
		shadowOf(list()).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	private void confirm(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null leaves the dialog's view untouched, for dialogs without a text field such as the
		// delete confirmation.
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void actionItem(LocalFileListFragment files, int id) {
		// Calls the action mode callback directly with a menu item of the given id;
		// files.actionMode comes from the menu_select step each test runs first.
		files.new ActionModeCallback().onActionItemClicked(files.actionMode,
				new ActionMenuItem(main, 0, id, 0, 0, ""));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void picksMediaFoldersFromSettings() {
		new File(root, "Music/Live").mkdirs();
		new File(root, "Video/x").mkdirs();
		startMain();
		menu(R.id.menu_settings);
		// Settings opens as a started intent, which is built into a real PreferencesActivity; the
		// directories preference likewise starts BrowserActivity.
		Intent settings = shadowOf(main).getNextStartedActivity();
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
		Preference directories = prefs.findPreference("directories");
		directories.getOnPreferenceClickListener().onPreferenceClick(directories);
		Intent browse = shadowOf(prefs).getNextStartedActivity();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, browse).setup().get();

		ListView folders = browser.getListView();
		// The first row is the storage root; tapping it lists its two subfolders, with Music at
		// row 0.
		assertEquals(root, folders.getItemAtPosition(0));
		shadowOf(folders).performItemClick(0);
		assertEquals(2, folders.getCount());
		CheckBox music = (CheckBox) folders.getAdapter().getView(0, null, folders).findViewById(R.id.browser_item_selected);
		// Ticking Music's checkbox adds it as a media folder, which the refreshed screen then
		// shows.
		music.performClick();
		menu(R.id.menu_refresh);
		assertEquals("Music", rows());

		// Unticking removes it again, so the refreshed screen is empty.
		music.performClick();
		menu(R.id.menu_refresh);
		assertEquals(0, list().getCount());
		// Back inside a folder is consumed and returns the browser to the root row.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(root, folders.getItemAtPosition(0));
	}

	@Test
	public void mediaFoldersScreenListsSortsAndOpens() throws IOException {
		startMain();
		TextView empty = (TextView) list().getEmptyView();
		// With no media folders registered, the empty view shows the nomedia text.
		assertEquals(main.getString(R.string.nomedia), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());

		file(new File(root, "Alpha"), "a.mp3", 1);
		new File(root, "beta").mkdirs();
		ServerStore.getInstance(main).addMediaFolder(new File(root, "beta").getPath());
		ServerStore.getInstance(main).addMediaFolder(new File(root, "Alpha").getPath());
		menu(R.id.menu_refresh);
		// The default order is by name ascending, so choosing name sort flips it to descending.
		assertEquals("Alpha,beta", rows());
		menu(R.id.menu_sort_name);
		assertEquals("beta,Alpha", rows());

		// Row 1 is now Alpha; tapping a folder opens it as a file list.
		tap(1);
		assertTrue(screen() instanceof LocalFileListFragment);
		assertEquals("a.mp3", rows());
	}

	@Test
	public void fileListPlaysBrowsesRenamesDeletesAndSorts() throws IOException {
		File music = new File(root, "Music");
		file(new File(music, "Live"), "live.mp3", 5);
		File b = file(music, "b.mp3", 10);
		file(music, "a.mp4", 30);
		file(music, "notes.txt", 1);
		ServerStore.getInstance(RuntimeEnvironment.getApplication()).addMediaFolder(music.getPath());
		startMain();
		tap(0);
		// notes.txt is not listed, and the Live folder comes before the files.
		assertEquals("Live,a.mp4,b.mp3", rows());

		// No file is in the library yet: the tapped one must still be the one played.
		tap(2);
		assertEquals(LibVLC.PathToURI(b.getAbsolutePath()), PlaybackManager.getInstance().getCurrentMedia().getLocation());
		// 2 matches the two media files, a.mp4 and b.mp3; the Live folder is not in the playlist.
		assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());

		tap(0);
		assertEquals("live.mp3", rows());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Live,a.mp4,b.mp3", rows());

		// Name again flips to descending; size then starts ascending, and again flips.
		menu(R.id.menu_sort_name);
		assertEquals("Live,b.mp3,a.mp4", rows());
		// Size ascending puts b.mp3 (10 bytes) before a.mp4 (30), so the first size choice keeps
		// this order and the second flips it.
		menu(R.id.menu_sort_size);
		assertEquals("Live,b.mp3,a.mp4", rows());
		menu(R.id.menu_sort_size);
		assertEquals("Live,a.mp4,b.mp3", rows());

		LocalFileListFragment files = (LocalFileListFragment) screen();
		// Row 2 is b.mp3 in this size-descending order; it is renamed on disk to c.mp3 and stays
		// last.
		files.handleContextItem(new RoboMenuItem(R.id.file_edit_context_menu_rename), 2);
		confirm("c.mp3");
		assertTrue(new File(music, "c.mp3").exists());
		assertEquals("Live,a.mp4,c.mp3", rows());
		// Row 1 is a.mp4.
		files.handleContextItem(new RoboMenuItem(R.id.file_edit_context_menu_delete), 1);
		confirm(null);
		assertFalse(new File(music, "a.mp4").exists());
		assertEquals("Live,c.mp3", rows());
	}

	@Test
	public void rowOfAFileTheLibraryDoesNotKnowShowsNoLengthOrPosition() throws Exception {
		File music = new File(root, "Music");
		File a = file(music, "a.mp3", 1);
		String uri = LibVLC.PathToURI(a.getAbsolutePath());
		ServerStore store = ServerStore.getInstance(RuntimeEnvironment.getApplication());
		// a.mp3 gets a library record before the scan; b.mp3 is written only after the scan, so
		// the library has no record of it.
		store.addMedia(new MediaItem(uri, "a", 60000, 180000, -1, -1));
		store.addMediaFolder(music.getPath());
		startMain();
		GoodPlayerHelper.getInstance().scanMedia(main);
		// Waits until the helper knows a.mp3, failing with the given message otherwise.
		TestDevice.await(5, 10, () -> "a.mp3 not scanned", () -> GoodPlayerHelper.getInstance().getMedia(uri) != null);
		File b = file(music, "b.mp3", 1);

		LocalFileListAdaper adapter = new LocalFileListAdaper(main, java.util.Arrays.asList(a, b));
		View row = adapter.getView(0, null, list());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ml_item_progress).getVisibility());
		// The same row, recycled for b
		row = adapter.getView(1, row, list());
		// Recycling must hide the progress and subtitle views that a.mp3's row showed, since b.mp3
		// has no record.
		assertEquals(View.GONE, row.findViewById(R.id.ml_item_progress).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ml_item_subtitle).getVisibility());
	}

	@Test
	public void selectedFilesAreDeletedOrExportedAsAPlaylist() throws IOException {
		File music = new File(root, "Music");
		File a = file(music, "a.mp3", 1);
		file(music, "b.mp3", 1);
		file(music, "c.mp3", 1);
		ServerStore.getInstance(RuntimeEnvironment.getApplication()).addMediaFolder(music.getPath());
		startMain();
		tap(0);
		tap(0); // plays a.mp3: that must not select it
		LocalFileListFragment files = (LocalFileListFragment) screen();

		menu(R.id.menu_select);
		// In select mode, tapping row 1 (b.mp3) selects it rather than playing it.
		tap(1);
		actionItem(files, R.id.cab_action_delete);
		confirm(null);
		assertEquals("a.mp3,c.mp3", rows());
		// Finishing the delete ends the fragment's action mode.
		assertNull(files.actionMode);

		menu(R.id.menu_select);
		tap(0);
		actionItem(files, R.id.cab_action_new_playlist);
		confirm("mine");
		File playlist = new File(main.getFilesDir(), "mine");
		// The file is named after the dialog text, in the app's files folder, with one EXTINF line
		// (0 and the name) followed by the file URI.
		assertEquals("#EXTINF:0,a.mp3\nfile://" + a.getAbsolutePath() + "\n", read(playlist));

		// The playlists screen lists it, plays it (a playlist, though not named .m3u) and deletes it.
		TestDevice.open(main, "Playlists");
		// The exported file appears as the only row.
		assertEquals("mine", rows());
		tap(0);
		assertEquals(1, PlaybackManager.getInstance().getPlaylist().size());
		assertTrue(PlaybackManager.getInstance().getCurrentMedia().getLocation().endsWith(a.getAbsolutePath()));
		((LocalPlaylistListFragment) screen()).handleContextItem(new RoboMenuItem(R.id.delete_playlist), 0);
		assertFalse(playlist.exists());
		assertTrue(ServerStore.getInstance(main).getPlaylists().isEmpty());
		// With the only playlist gone, the screen's single row carries the no_media_file text.
		assertEquals(main.getString(R.string.no_media_file), rows());
	}

	private static String read(File f) throws IOException {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
