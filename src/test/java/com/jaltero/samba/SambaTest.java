package com.jaltero.samba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.MediaItem;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.AudioService;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.MediaObject;
import com.jaltero.network.download.DownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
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

/**
 * The Samba jobs from MainActivity's side menu, against the test Samba server (share "media" on
 * 127.0.0.1, filled anew for each test).
 */
@RunWith(RobolectricTestRunner.class)
public class SambaTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String MUSIC = "smb://" + SambaServer.USER + ":" + SambaServer.PASSWORD
			+ "@127.0.0.1/media/My%20Music/";
	private static SambaServer server;
	private File sdcard;
	private byte[] song = new byte[300000];
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SambaServer(tmp.newFolder("smb"));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { DownloadManager.class, ServerStore.class, GoodPlayerHelper.class,
				PlaybackManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		sdcard = tmp.newFolder();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, AudioService.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(intent));
		new ProcessBuilder("rm", "-rf", server.share.getPath() + "/My Music").start().waitFor();
		new File(server.share, "My Music/Live").mkdirs();
		new Random(1).nextBytes(song);
		Files.write(new File(server.share, "My Music/a b.mp3").toPath(), song);
		Files.write(new File(server.share, "My Music/c.mp3").toPath(), new byte[10]);
		Files.write(new File(server.share, "My Music/notes.txt").toPath(), new byte[10]);
		Files.write(new File(server.share, "movie.mkv").toPath(), new byte[100]);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Opens the folder as a tapped server does. */
	private void browse(String url) {
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_placeholder, SambaFileListFragment.newInstance(url)).addToBackStack(null).commit();
		ShadowLooper.idleMainLooper();
	}

	private ListView list() {
		ListView list = ((SambaFileListFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_placeholder)).getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** The rows' titles once the folder is listed, e.g. "Live,a b.mp3". */
	private String rows() throws InterruptedException {
		await(() -> !MediaObject.INVALIDATE_ID.equals(((MediaObject) list().getItemAtPosition(0)).getId()));
		StringBuilder rows = new StringBuilder();
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++)
			rows.append(i > 0 ? "," : "").append(((MediaObject) list.getItemAtPosition(i)).getTitle());
		return rows.toString();
	}

	private void tap(int position) {
		shadowOf(list()).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of a row's context menu, as the activity hands it to its screen. */
	private void contextItem(int id, final int position) {
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		ShadowLooper.idleMainLooper();
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private void confirm(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void browsesSharesIntoFoldersAndBack() throws Exception {
		browse("smb://" + SambaServer.USER + ":" + SambaServer.PASSWORD + "@127.0.0.1/");
		assertEquals("media", rows());
		tap(0);
		assertEquals("My Music,movie.mkv", rows());
		tap(0);
		assertEquals("Live,a b.mp3,c.mp3", rows());
		main.onBackPressed();
		assertEquals("My Music,movie.mkv", rows());
	}

	@Test
	public void tappedFilePlaysTheFolderFromIt() throws Exception {
		browse(MUSIC);
		rows();
		tap(2);
		await(() -> PlaybackManager.getInstance().isPlaying());
		assertEquals(MUSIC + "c.mp3", PlaybackManager.getInstance().getCurrentMedia().getLocation());
		MediaItem first = PlaybackManager.getInstance().getPlaylist().get(0);
		assertEquals(MUSIC + "a%20b.mp3", first.getLocation());
		assertEquals("a b.mp3", first.getTitle());
	}

	@Test
	public void deletesAFileAndAFolder() throws Exception {
		browse(MUSIC);
		rows();
		contextItem(R.id.network_delete, 2);
		confirm(null);
		await(() -> !new File(server.share, "My Music/c.mp3").exists());
		assertEquals("Live,a b.mp3", rows());
		contextItem(R.id.network_delete, 0);
		confirm(null);
		await(() -> list().getCount() == 1);
		assertFalse(new File(server.share, "My Music/Live").exists());
	}

	@Test
	public void downloadsAFile() throws Exception {
		browse(MUSIC);
		rows();
		contextItem(R.id.network_download, 1);
		await(() -> DownloadManager.getInstance().getCompletedTasks().size() == 1);
		assertArrayEquals(song, Files.readAllBytes(new File(sdcard, "Download/a b.mp3").toPath()));
	}

	@Test
	public void exportsTheSelectedFilesAsAPlaylist() throws Exception {
		browse(MUSIC);
		rows();
		tap(2);
		shadowOf(main).clickMenuItem(R.id.menu_select);
		tap(1);
		findText(main.getWindow().getDecorView(), main.getString(R.string.save_as_playlist)).performClick();
		confirm("smb.m3u");
		assertEquals("#EXTINF:0,a b.mp3\n" + MUSIC + "a%20b.mp3\n",
				new String(Files.readAllBytes(new File(main.getFilesDir(), "smb.m3u").toPath())));
	}
}
