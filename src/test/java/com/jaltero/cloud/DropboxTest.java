package com.jaltero.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.jaltero.TestDevice;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayer.ServerStore;
import com.jaltero.goodplayerpro.HustPlayerActivity;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The Dropbox jobs from the side menu, on a folder the test fills and the Dropbox stand-in serves
 * (system property dropbox.root). The screen's background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dropbox;
	private File downloads;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(DownloadManager.class, ServerStore.class, GoodPlayerHelper.class, PlaybackManager.class);
		downloads = new File(TestDevice.sdcard(tmp.newFolder("sdcard")), "Download");
		dropbox = tmp.newFolder("dropbox");
		file("Movies/c.mp4", 3000);
		file("b.mp3", 100);
		System.setProperty("dropbox.root", dropbox.getPath());
		AuthActivity.result = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestDevice.bindAudioService();
		controller = TestDevice.startMain();
		main = controller.get();
		TestDevice.open(main, "Dropbox");
	}

	@After
	public void tearDown() {
		System.clearProperty("dropbox.root");
		PlaybackManager.getInstance().release();
	}

	private byte[] file(String path, int size) throws IOException {
		File f = new File(dropbox, path);
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return data;
	}

	private DropBoxCloud screen() {
		return (DropBoxCloud) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
	}

	private String button() {
		return ((Button) screen().getView().findViewById(R.id.linkWithDropbox)).getText().toString();
	}

	/** The rows as "name size", e.g. "Movies ,b.mp3 100 bytes". */
	private String rows() {
		ListView list = screen().getListView();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(row.findViewById(R.id.list_file_thumbnail).getBackground());
			rows.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.list_file_title)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.list_file_size)).getText());
		}
		return rows.toString();
	}

	/** Presses the button, lets the sign-in stand-in answer, and comes back to the screen. */
	private void link() {
		screen().getView().findViewById(R.id.linkWithDropbox).performClick();
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of a row's context menu, as the activity hands it to its screen. */
	private void contextItem(int id, int position) {
		TestDevice.contextItem(main, id, new AdapterView.AdapterContextMenuInfo(null, position, 0));
	}

	@Test
	public void buttonLinksAndUnlinks() {
		assertEquals(main.getString(R.string.linkBtnWithdropbox), button());
		TextView empty = (TextView) screen().getListView().getEmptyView();
		assertEquals(main.getString(R.string.cloud_donot_connect), empty.getText());
		link();
		assertEquals(main.getString(R.string.unlinkBtnWithdropbox), button());
		SharedPreferences prefs = main.getSharedPreferences("prefs", 0);
		assertEquals("oauth2:", prefs.getString("ACCESS_KEY", null));
		assertEquals("Movies ,b.mp3 100 bytes", rows());

		// A new screen links again from the stored keys.
		TestDevice.open(main, "Dropbox");
		assertEquals(main.getString(R.string.unlinkBtnWithdropbox), button());
		assertEquals("Movies ,b.mp3 100 bytes", rows());

		screen().getView().findViewById(R.id.linkWithDropbox).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.linkBtnWithdropbox), button());
		assertTrue(prefs.getAll().isEmpty());
		assertEquals("", rows());
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.linkBtnWithdropbox), button());
		assertEquals("", rows());
	}

	@Test
	public void browsesIntoFoldersAndBack() throws IOException {
		link();
		shadowOf(screen().getListView()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("c.mp4 2.9 KB", rows());
		assertEquals("Movies", main.getSupportActionBar().getTitle());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Movies ,b.mp3 100 bytes", rows());

		file("a.mp3", 2048);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		ShadowLooper.idleMainLooper();
		assertEquals("Movies ,a.mp3 2.0 KB,b.mp3 100 bytes", rows());
	}

	@Test
	public void opensAFileInThePlayer() throws IOException {
		link();
		contextItem(R.id.cloud_open, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(HustPlayerActivity.class.getName(),
				main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityController<HustPlayerActivity> player = Robolectric.buildActivity(HustPlayerActivity.class, view).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(view.getDataString(), PlaybackManager.getInstance().getCurrentMedia().getLocation());
		player.pause().stop().destroy();
		InputStream in = new URL(view.getDataString()).openStream();
		assertEquals(100, in.readAllBytes().length);
		in.close();
	}

	@Test
	public void downloadsAFile() throws Exception {
		byte[] data = file("b.mp3", 100);
		link();
		contextItem(R.id.cloud_download, 1);
		assertEquals(main.getString(R.string.cloud_addto_download), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DownloadManager.getInstance().getCompletedTasks().size());
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "b.mp3").toPath()));
	}

	@Test
	public void deletesAFile() {
		link();
		contextItem(R.id.cloud_remove, 1);
		assertTrue(new File(dropbox, "b.mp3").exists());
		TestDevice.fill(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(dropbox, "b.mp3").exists());
		assertEquals(main.getString(R.string.cloud_complete_delete), ShadowToast.getTextOfLatestToast());
		assertEquals("Movies ", rows());
	}
}
