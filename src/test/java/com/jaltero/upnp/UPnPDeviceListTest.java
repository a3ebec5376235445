package com.jaltero.upnp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltero.TestDevice;
import com.jaltero.android.ui.ThumbnailDrawable;
import com.jaltero.goodplayer.GoodPlayerHelper;
import com.jaltero.goodplayerpro.MainActivity;
import com.jaltero.goodplayerpro.PlaybackManager;
import com.jaltero.goodplayerpro.R;
import com.jaltero.network.MediaObject;
import com.jaltero.network.download.DownloadManager;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.VideoItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The UPnP device list and its content browser, from MainActivity's side menu, against a media
 * server the test hosts on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UPnPDeviceListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UPnPMediaServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private File sdcard;

	@Before
	public void setUp() throws Exception {
		TestDevice.resetSingletons(DownloadManager.class, GoodPlayerHelper.class, PlaybackManager.class);
		sdcard = TestDevice.sdcard(tmp.newFolder("sdcard"));
		TestDevice.bindAudioService();
		TestDevice.wifi(UPnPMediaServer.ADDRESS, false);
		server = new UPnPMediaServer("Test Media Server").start();
	}

	@After
	public void tearDown() {
		server.stop();
		controller.destroy();
		PlaybackManager.getInstance().release();
	}

	/**
	 * The list of the screen in the placeholder, laid out at an exact size: measured without one, a
	 * list binds its first row into a spare view too, and image loads without a view are told apart
	 * by their URL alone, so the spare view's load could cancel the shown row's.
	 */
	private ListView list() {
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder))
				.getListView();
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** Runs the UI thread until the condition holds, for 20 s at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		TestDevice.await(20, 50, () -> "timed out", condition);
	}

	/** Opens the UPnP screen from the side menu and waits for the server's row. */
	private void openDevices() throws InterruptedException {
		controller = TestDevice.startMain();
		main = controller.get();
		TestDevice.open(main, "UPnP");
		await(() -> list().getChildCount() == 1);
	}

	/** The titles of the browser's rows, e.g. "Music,Videos". */
	private String rows() {
		ListView list = list();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			rows.append(i == 0 ? "" : ",").append(((MediaObject) list.getItemAtPosition(i)).getTitle());
		return rows.toString();
	}

	private void tap(int position) {
		shadowOf(list()).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the server, then its Music container. */
	private void openMusic() throws InterruptedException {
		openDevices();
		tap(0);
		await(() -> "Music,Videos".equals(rows()));
		tap(0);
		await(() -> "Song One,Song Two".equals(rows()));
	}

	private void contextItem(int id, int position) {
		TestDevice.contextItem(main, id, new AdapterView.AdapterContextMenuInfo(list().getChildAt(position), position, 0));
	}

	@Test
	public void serverIsListedWithItsIconUntilItGoes() throws Exception {
		openDevices();
		View row = list().getChildAt(0);
		assertEquals("Test Media Server", ((TextView) row.findViewById(R.id.list_file_title)).getText().toString());
		await(() -> row.findViewById(R.id.list_file_thumbnail).getBackground() instanceof ThumbnailDrawable);

		server.stop();
		await(() -> list().getCount() == 0);
	}

	@Test
	public void browsesIntoAContainerWithSizesAndCoverArtAndBack() throws Exception {
		openMusic();
		View first = list().getChildAt(0);
		View second = list().getChildAt(1);
		assertEquals("2.0 KB", ((TextView) second.findViewById(R.id.list_file_size)).getText().toString());
		// The album's cover art on both songs: rows that share an image each get it.
		await(() -> first.findViewById(R.id.list_file_thumbnail).getBackground() instanceof ThumbnailDrawable
				&& second.findViewById(R.id.list_file_thumbnail).getBackground() instanceof ThumbnailDrawable);

		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("Music,Videos", rows());
	}

	@Test
	public void browserIsRefreshedWhenItsServerComesBack() throws Exception {
		openDevices();
		tap(0);
		await(() -> "Music,Videos".equals(rows()));
		server.stop();
		await(() -> main.getDeviceListAdapter().getCount() == 0);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		await(() -> main.getString(R.string.no_media_file).equals(rows()));

		server.start();
		await(() -> "Music,Videos".equals(rows()));
	}

	/** Adds an item to a container of the server, to be seen at the next browse. */
	private void add(String container, String id, String title, String url) {
		synchronized (server.children) {
			server.children.get(container).add(new VideoItem(id, container, title, null,
					new Res(new ProtocolInfo("http-get:*:video/mp4:*"), 3000L, url)));
		}
	}

	@Test
	public void refreshAskedTwiceDuringALoadListsTheContainerOnce() throws Exception {
		openMusic();
		add("1", "13", "Song Three", server.url("song3.mp4"));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		await(() -> "Song One,Song Three,Song Two".equals(rows()));
	}

	@Test
	public void untitledItemTakesTheExtensionOfItsPathOnly() throws Exception {
		String stream = server.url("stream");
		add("2", "22", "", stream);
		add("2", "23", "", stream.replace(UPnPMediaServer.ADDRESS, "localhost"));
		add("2", "24", "", server.url("clip.mp4"));
		openDevices();
		tap(0);
		await(() -> "Music,Videos".equals(rows()));
		tap(1);
		await(() -> rows().endsWith("Clip"));
		assertEquals(",,.mp4,Clip", rows());
	}

	@Test
	public void tappedItemPlaysTheContainerFromIt() throws Exception {
		openMusic();
		tap(1);
		assertEquals(server.url("song2.mp3"), PlaybackManager.getInstance().getCurrentMedia().getLocation());
		assertEquals("Song Two", PlaybackManager.getInstance().getCurrentMedia().getTitle());
		assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());
	}

	@Test
	public void deletedItemLeavesTheServerAndTheList() throws Exception {
		openMusic();
		contextItem(R.id.network_delete, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "Song One".equals(rows()));
		assertEquals(Arrays.asList("12"), server.destroyed);
	}

	@Test
	public void downloadedItemArrivesWhole() throws Exception {
		openMusic();
		contextItem(R.id.network_download, 1);
		await(() -> DownloadManager.getInstance().getCompletedTasks().size() == 1);
		assertEquals(2000, new File(sdcard, "Download/Song Two.mp3").length());
	}
}
